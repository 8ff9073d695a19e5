/*
 * Binds a flat list of HomeSection.HomeItem rows into a RecyclerView that mixes four row kinds,
 * picked from each item's type string: header, group title, search box and regular item.
 * getItemViewType turns the type string into a number, onCreateViewHolder inflates a layout and
 * holder for that number, and onBindViewHolder casts the holder back using the same type string,
 * so the three must stay in step. Regular items get a title, an optional subtitle, a badge, a
 * selection background and a Fresco thumbnail taken from the first of their URLs that can be
 * served. Search actions and clears go to the owning HomeSection's search method, and setItems
 * swaps in a new list with DiffUtil updates.
 */
package app.home.list;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.betting.tips.prediction.R;

import com.appyet.context.ApplicationContext;
import com.appyet.view.ClearableEditText;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.card.MaterialCardView;

import app.main.home.HomeSection;
import app.util.ErrorLogger;
import app.util.DensityUtils;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import java.util.ArrayList;
import java.util.List;

public class HomeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Supplies resources, system services, the RTL flag and the themeManager colours used when
     * rows are created and bound.
     */
    public ApplicationContext context;
    /**
     * Backing list, held by reference and not copied, so setItems clears and refills the very
     * object the caller passed in. Only getItemCount and refreshItem tolerate null here.
     */
    public List<HomeSection.HomeItem> items;
    /**
     * Section that receives the search row's queries through dataOf.
     */
    public HomeSection data;
    /**
     * Layout resource inflated for regular item rows (view type 1).
     */
    public int itemLayout;
    /**
     * Chooses the dark or light title colour for group titles, search text and item titles.
     */
    public boolean isDarkTheme;
    /**
     * Chooses which of the two header layouts onCreateViewHolder inflates.
     */
    public boolean isTabbed;
    /**
     * Decode target for thumbnails: a 150 dp square converted to pixels in the constructor, so
     * Fresco can downsample large images before display.
     */
    public ResizeOptions imageSize;
    /**
     * Item title size in dip units, applied on every bind of a regular row.
     */
    public int titleTextSize;

    public HomeListAdapter(ApplicationContext context, HomeSection data, List<HomeSection.HomeItem> items, int itemLayout, boolean isTabbed, boolean isDarkTheme) {
        this.context = context;
        this.items = items;

        this.itemLayout = itemLayout;
        this.isDarkTheme = isDarkTheme;
        this.data = data;
        this.isTabbed = isTabbed;
        int thumbSize = DensityUtils.dpToPx(context, 150f);
        imageSize = new ResizeOptions(thumbSize, thumbSize);
        titleTextSize = 13;

        // On tablets the size is scaled by 1.2 and truncated by the int cast: 13 * 1.2 = 15.6,
        // stored as 15.
        if (context.getResources().getBoolean(R.bool.is_tablet) == true) {
            titleTextSize = (int) (titleTextSize * 1.2f);

        }
    }

    public HomeSection.HomeItem getItem(int index) {
        return items.get(index);
    }

    /**
     * Rebinds one row in place. indexOf matches by equals and returns the first match, so with
     * duplicates only the earliest row refreshes, and an item not in the list is ignored. The
     * payload is passed on, but only the two-argument onBindViewHolder is overridden, so the row
     * gets a full rebind.
     */
    public void refreshItem(HomeSection.HomeItem item) {
        if (items == null || item == null)
            return;
        int position = items.indexOf(item);

        if (position >= 0) {
            notifyItemChanged(position, item); // Note: use item as payload
        }
    }

    public void setItems(List<HomeSection.HomeItem> newItems) {

        // The DiffUtil callback receives the new list first and the current list second. The diff
        // is computed and dispatched while items still holds the old contents, and items is
        // refilled afterwards.
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new HomeItemsDiff(newItems, items));
        diffResult.dispatchUpdatesTo(HomeListAdapter.this);

        // newItems must be a different object from items; otherwise clear would empty it before
        // addAll copies from it.
        items.clear();
        items.addAll(newItems);
    }

    /**
     * Holds no view references, because header rows have nothing to bind.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
        }
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public GroupViewHolder(View view) {
            super(view);
            titleView = view.findViewById(com.betting.tips.prediction.R.id.group_title);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView subtitleText;
        public RelativeLayout rootLayout;
        public MaterialCardView cardView;
        public LinearLayout thumbWrap;
        public SimpleDraweeView thumbView;
        public Badge badge;

        public ItemViewHolder(View view) {
            super(view);

            rootLayout = view.findViewById(com.betting.tips.prediction.R.id.home_item_root);
            cardView = view.findViewById(com.betting.tips.prediction.R.id.card_view);
            titleText = view.findViewById(com.betting.tips.prediction.R.id.home_item_title);
            subtitleText = view.findViewById(com.betting.tips.prediction.R.id.home_item_subtitle);
            thumbView = view.findViewById(com.betting.tips.prediction.R.id.home_item_thumb);
            thumbWrap = view.findViewById(com.betting.tips.prediction.R.id.home_item_thumb_wrap);

            // The badge is attached to thumbWrap with no padding, shadow or offset and 17 dp text.
            // The resource colours set here are replaced in onCreateViewHolder by the theme's
            // badge colours.
            badge = new QBadgeView(view.getContext()).setBadgePadding(0f, true).setBadgeTextSize(17f, true)
                    .setBadgeTextColor(view.getContext().getResources().getColor(com.betting.tips.prediction.R.color.explore_badge_text_color))
                    .setBadgeBackgroundColor(view.getContext().getResources().getColor(com.betting.tips.prediction.R.color.explore_badge_bg_color))
                    .setShowShadow(false)
                    .setGravityOffset(0f, 0f, true)
                    .bindTarget(thumbWrap);
        }
    }

    public static class SearchViewHolder extends RecyclerView.ViewHolder {
        public ClearableEditText searchBox;

        public SearchViewHolder(View view) {
            super(view);
            searchBox = view.findViewById(com.betting.tips.prediction.R.id.search_edittext);
        }
    }

    /**
     * Static accessor the search listeners use to reach data through the adapter instance.
     */
    public static HomeSection dataOf(HomeListAdapter adapter) {
        return adapter.data;
    }

    @Override
    public int getItemCount() {

        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    /**
     * Maps type strings to view type numbers: _HEADER gives 0, _GROUP gives 2 and _SEARCH gives 3.
     * A null or any other string gives 1, a regular item row.
     */
    @Override
    public int getItemViewType(int position) {
        HomeSection.HomeItem item = items.get(position);
        if (item.type != null && item.type.equals("_HEADER")) {
            return 0;
        } else if (item.type != null && item.type.equals("_GROUP")) {
            return 2;
        } else if (item.type != null && item.type.equals("_SEARCH")) {
            return 3;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Branches on the same type strings as getItemViewType, so each cast matches the holder
        // that onCreateViewHolder built for that number.
        HomeSection.HomeItem item = items.get(position);
        if (item.type != null && item.type.equals("_HEADER")) {
            // Headers have nothing to bind
        } else if (item.type != null && item.type.equals("_GROUP")) {
            GroupViewHolder groupHolder = (GroupViewHolder) holder;
            groupHolder.titleView.setText(item.title);
            if (isDarkTheme) {
                groupHolder.titleView.setTextColor(context.getResources().getColor(com.betting.tips.prediction.R.color.theme_dark_title));
            } else {
                groupHolder.titleView.setTextColor(context.getResources().getColor(com.betting.tips.prediction.R.color.theme_light_title));
            }
        } else if (item.type != null && item.type.equals("_SEARCH")) {
            final SearchViewHolder searchHolder = (SearchViewHolder) holder;
            // In right-to-left layouts the clear icon goes on the left, which keeps it at the end
            // of the text.
            if (context.isRtl()) {
                searchHolder.searchBox.setClearIconLocation(ClearableEditText.Location.LEFT);
            } else {
                searchHolder.searchBox.setClearIconLocation(ClearableEditText.Location.RIGHT);
            }

            // Both listeners are replaced on every bind, so a recycled search row never keeps a
            // listener that captured an older holder.
            searchHolder.searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                    boolean handled = false;
                    // Only the keyboard's search action is handled: the trimmed text is sent to
                    // data.search and the soft keyboard is hidden. Other actions return false, so
                    // default handling still runs.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        dataOf(HomeListAdapter.this).search(v.getText().toString().trim());
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchHolder.searchBox.getWindowToken(), 0);
                        handled = true;
                    }
                    return handled;
                }
            });
            searchHolder.searchBox.setListener(new ClearableEditText.Listener() {
                @Override
                public void didClearText() {
                    // Clearing the box through its clear icon calls search with null instead of
                    // with any text.
                    dataOf(HomeListAdapter.this).search(null);
                }
            });
            if (isDarkTheme) {
                searchHolder.searchBox.setTextColor(context.getResources().getColor(com.betting.tips.prediction.R.color.theme_dark_title));
            } else {
                searchHolder.searchBox.setTextColor(context.getResources().getColor(com.betting.tips.prediction.R.color.theme_light_title));
            }
        } else {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.titleText.setText(item.title);
            if (isDarkTheme) {
                itemHolder.titleText.setTextColor(context.getResources().getColor(com.betting.tips.prediction.R.color.theme_dark_title));
                itemHolder.subtitleText.setTextColor(context.getResources().getColor(com.betting.tips.prediction.R.color.theme_dark_footer));
            } else {
                itemHolder.titleText.setTextColor(context.getResources().getColor(com.betting.tips.prediction.R.color.theme_light_title));
                itemHolder.subtitleText.setTextColor(context.getResources().getColor(com.betting.tips.prediction.R.color.theme_dark_footer));
            }
            // The size is given in dip units from titleTextSize, and tablets also get a bold
            // title.
            itemHolder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  titleTextSize);
            if (context.getResources().getBoolean(R.bool.is_tablet)) {
                itemHolder.titleText.setTypeface(null, Typeface.BOLD);
            }
            // Both branches set visibility because a recycled holder may still be GONE or VISIBLE
            // from an earlier item. A null or empty subtitle hides the view.
            if (TextUtils.isEmpty(item.subtitle)) {
                itemHolder.subtitleText.setVisibility(View.GONE);
            } else {
                itemHolder.subtitleText.setVisibility(View.VISIBLE);
                itemHolder.subtitleText.setText(item.subtitle);
            }
            // A null badgeText hides the badge without animation; otherwise the text appears on
            // the badge bound to thumbWrap.
            if (item.badgeText == null) {
                itemHolder.badge.hide(false);
            } else {
                itemHolder.badge.setBadgeText(item.badgeText);
            }

            // Selected items show a check mark badge
            if (item.selected) {
                // The check mark replaces any badgeText set just above, so selection takes
                // priority over the item's own badge text.
                itemHolder.badge.setBadgeText("\u221a");
                itemHolder.rootLayout.setBackgroundColor(context.getResources().getColor(com.betting.tips.prediction.R.color.home_item_background_selected));
            } else {
                // Unselected rows reset the background, so a recycled row that was selected loses
                // its highlight.
                itemHolder.rootLayout.setBackgroundColor(context.getResources().getColor(com.betting.tips.prediction.R.color.home_item_background));
            }

            // Builds one request per thumbnail URL, each with progressive rendering off and the
            // shared imageSize resize target.
            List<ImageRequest> requests = new ArrayList<>();
            if (item.thumbnails != null && item.thumbnails.size() > 0) {
                for (String thumb : item.thumbnails) {
                    // If building one request throws, the exception is logged and only that URL is
                    // skipped, so the remaining URLs still load.
                    try {
                        requests.add(ImageRequestBuilder.newBuilderWithSource(Uri.parse(thumb))
                                .setProgressiveRenderingEnabled(false)

                                .setResizeOptions(imageSize)
                                .build());
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                }
            }

            ImageRequest[] requestArray = requests.toArray(new ImageRequest[requests.size()]);
            // The controller and visibility are only set when at least one request was built. With
            // no usable thumbnails, the controller is cleared, so the row shows the placeholder.
            if (requestArray.length > 0) {
                // Fresco shows the first request in the array that it can serve, and false skips a
                // cache-only pass over them first. Animations don't autoplay, and passing the old
                // controller lets Fresco reuse it on recycled rows.
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setFirstAvailableImageRequests(requestArray, false)
                        .setAutoPlayAnimations(false)
                        .setOldController(itemHolder.thumbView.getController()).build();
                itemHolder.thumbView.setController(controller);
                itemHolder.thumbView.setVisibility(View.VISIBLE);
            } else {
                itemHolder.thumbView.setController(null);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type numbers must match getItemViewType. The header layout depends on isTabbed.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(isTabbed ? com.betting.tips.prediction.R.layout.home_list_header_footer : com.betting.tips.prediction.R.layout.home_list_header_footer_notabbar, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(com.betting.tips.prediction.R.layout.explore_home_list_group, parent, false);
            // The group's tag strip gets the accent colour once, at creation, because that colour
            // does not depend on the item.
            view.findViewById(com.betting.tips.prediction.R.id.group_title_tag).setBackgroundColor(context.themeManager.getAccentColor());
            return new GroupViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(com.betting.tips.prediction.R.layout.explore_home_list_search, parent, false);
            return new SearchViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
            ItemViewHolder itemHolder = new ItemViewHolder(view);
            // Theme badge colours replace the resource colours set in the ItemViewHolder
            // constructor. They are applied once per holder, not on each bind.
            itemHolder.badge.setBadgeBackgroundColor(context.themeManager.getBadgeBackgroundColor());
            itemHolder.badge.setBadgeTextColor(context.themeManager.getBadgeTextColor());
            return itemHolder;
        }
    }
}
