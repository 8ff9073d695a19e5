/*
 * Shows ExploreSection.ExploreItem rows in a RecyclerView as header, group, search and regular
 * item rows. getItemViewType, onCreateViewHolder and onBindViewHolder each pick the row kind from
 * the item's type string, so they must agree. There are no theme or tab flags: the header layout
 * is fixed, group titles keep their layout colour, and the search action only hides the keyboard.
 * Regular rows get a title, a badge, a selection background and a Fresco thumbnail from the first
 * URL that can be served, and setItems swaps in a new list with DiffUtil updates.
 */
package app.home.list;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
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

import app.main.home.ExploreSection;
import app.util.ErrorLogger;
import app.util.DensityUtils;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for explore items using the same type strings and view type numbers as HomeListAdapter.
 * The dark-mode title colour is read from themeManager on each bind instead of being passed to
 * the constructor.
 */
public class SimpleHomeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds no view references; the header is inflated from one fixed layout and has nothing to
     * bind.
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
            cardView = view.findViewById(com.betting.tips.prediction.R.id.card_view);
            rootLayout = view.findViewById(com.betting.tips.prediction.R.id.home_item_root);
            titleText = view.findViewById(com.betting.tips.prediction.R.id.home_item_title);
            subtitleText = view.findViewById(com.betting.tips.prediction.R.id.home_item_subtitle);
            thumbView = view.findViewById(com.betting.tips.prediction.R.id.home_item_thumb);
            thumbWrap = view.findViewById(com.betting.tips.prediction.R.id.home_item_thumb_wrap);
            // The badge is attached to thumbWrap with no padding, shadow or offset and 17 dp text.
            badge = new QBadgeView(view.getContext()).setBadgePadding(0f, true).setBadgeTextSize(17f, true)
                    .setBadgeTextColor(view.getContext().getResources().getColor(com.betting.tips.prediction.R.color.explore_badge_text_color))
                    .setBadgeBackgroundColor(view.getContext().getResources().getColor(com.betting.tips.prediction.R.color.explore_badge_bg_color))
                    .setShowShadow(false)
                    .setGravityOffset(0f, 0f, true)
                    .bindTarget(thumbWrap);
            // These set the same resource colours as the chain above; onCreateViewHolder then
            // replaces both with themeManager colours on every regular holder.
            badge.setBadgeTextColor(view.getContext().getResources().getColor(com.betting.tips.prediction.R.color.explore_badge_text_color));
            badge.setBadgeBackgroundColor(view.getContext().getResources().getColor(com.betting.tips.prediction.R.color.explore_badge_bg_color));
        }
    }

    public static class SearchViewHolder extends RecyclerView.ViewHolder {
        public ClearableEditText searchBox;

        public SearchViewHolder(View view) {
            super(view);
            searchBox = view.findViewById(com.betting.tips.prediction.R.id.search_edittext);
        }
    }

    public ApplicationContext context;
    /**
     * Backing list, held by reference: setItems clears and refills this object, and getItems hands
     * it out directly.
     */
    public List<ExploreSection.ExploreItem> items;
    public ExploreSection data;
    public int itemLayout;
    /**
     * Thumbnail decode target, a 150 dp square converted to pixels, so Fresco can downsample large
     * images.
     */
    public ResizeOptions imageSize;
    /**
     * Item title size in dip units, applied on every bind of a regular row.
     */
    public int titleTextSize;

    public SimpleHomeListAdapter(ApplicationContext context, ExploreSection data, List<ExploreSection.ExploreItem> items, int itemLayout) {
        this.context = context;
        this.items = items;
        this.itemLayout = itemLayout;
        this.data = data;
        int thumbSize = DensityUtils.dpToPx(context, 150f);
        imageSize = new ResizeOptions(thumbSize, thumbSize);
        titleTextSize = 13;

        // Tablet scaling truncates through the int cast: 13 * 1.2 = 15.6, stored as 15.
        if (context.getResources().getBoolean(R.bool.is_tablet) == true) {
            titleTextSize = (int) (titleTextSize * 1.2f);

        }
    }

    public ExploreSection.ExploreItem getItem(int index) {
        return items.get(index);
    }

    /**
     * Returns the live list, not a copy. Changing it directly bypasses DiffUtil, so the adapter
     * must then be notified separately.
     */
    public List<ExploreSection.ExploreItem> getItems() {
        return items;
    }

    /**
     * Rebinds the first row equal to item. Null input, a null list or an item not present does
     * nothing, and the payload still leads to a full two-argument rebind.
     */
    public void refreshItem(ExploreSection.ExploreItem item) {
        if (items == null || item == null)
            return;
        int position = items.indexOf(item);

        if (position >= 0) {
            notifyItemChanged(position, item); // Note: use item as payload
        }
    }

    public void setItems(List<ExploreSection.ExploreItem> newItems) {
        // HomeListDiff receives the new list first and the current list second. Updates are
        // dispatched before items is refilled, and newItems must not be the items object itself,
        // or clear would empty it first.
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new HomeListDiff(newItems, items));
        diffResult.dispatchUpdatesTo(SimpleHomeListAdapter.this);
        items.clear();
        items.addAll(newItems);
    }

    @Override
    public int getItemCount() {

        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // _HEADER maps to 0, _GROUP to 2 and _SEARCH to 3; a null or any other type string maps to
        // 1, a regular row.
        ExploreSection.ExploreItem item = items.get(position);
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
        // Branches on the same strings as getItemViewType, so each cast matches the holder that
        // onCreateViewHolder made for that number.
        ExploreSection.ExploreItem item = items.get(position);
        if (item.type != null && item.type.equals("_HEADER")) {
            // Headers have nothing to bind
        } else if (item.type != null && item.type.equals("_GROUP")) {
            GroupViewHolder groupHolder = (GroupViewHolder) holder;
            // Group titles get only their text; their colour comes from the inflated layout.
            groupHolder.titleView.setText(item.title);
        } else if (item.type != null && item.type.equals("_SEARCH")) {
            final SearchViewHolder searchHolder = (SearchViewHolder) holder;
            // In right-to-left layouts the clear icon goes on the left, at the end of the text.
            if (context.isRtl()) {
                searchHolder.searchBox.setClearIconLocation(ClearableEditText.Location.LEFT);
            } else {
                searchHolder.searchBox.setClearIconLocation(ClearableEditText.Location.RIGHT);
            }

            searchHolder.searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                    boolean handled = false;
                    // The keyboard's search action hides the soft keyboard and is reported as
                    // handled. Other actions return false, so default handling runs.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchHolder.searchBox.getWindowToken(), 0);
                        handled = true;
                    }
                    return handled;
                }
            });
            // The clear listener has an empty body, so clearing the box changes only its text.
            searchHolder.searchBox.setListener(new ClearableEditText.Listener() {
                @Override
                public void didClearText() {
                }
            });

        } else {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.titleText.setText(item.title);

            // Because the theme is queried here, a theme change shows up on the next rebind
            // without building a new adapter.
            if (context.themeManager.isDarkTheme()) {
                itemHolder.titleText.setTextColor(context.getResources().getColor(com.betting.tips.prediction.R.color.theme_dark_title));
            } else {
                itemHolder.titleText.setTextColor(context.getResources().getColor(com.betting.tips.prediction.R.color.theme_light_title));
            }

            // The size is given in dip units, and tablets also get a bold title.
            itemHolder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  titleTextSize);
            if (context.getResources().getBoolean(R.bool.is_tablet)) {
                itemHolder.titleText.setTypeface(null, Typeface.BOLD);
            }
            // A null badgeText hides the badge without animation; otherwise its text is shown.
            if (item.badgeText == null) {
                itemHolder.badge.hide(false);
            } else {
                itemHolder.badge.setBadgeText(item.badgeText);
            }

            // Selected items show a check mark badge
            if (item.selected) {
                // The check mark overwrites any badgeText set above, so selection takes priority.
                itemHolder.badge.setBadgeText("\u221a");
                itemHolder.rootLayout.setBackgroundColor(context.getResources().getColor(com.betting.tips.prediction.R.color.home_item_background_selected));
            } else {
                // Resetting the background clears the highlight a recycled row may carry from a
                // selected item.
                itemHolder.rootLayout.setBackgroundColor(context.getResources().getColor(com.betting.tips.prediction.R.color.home_item_background));
            }

            // Builds one request per thumbnail URL, with progressive rendering off and the
            // imageSize resize target.
            List<ImageRequest> requests = new ArrayList<>();
            if (item.thumbnails != null && item.thumbnails.size() > 0) {
                for (String thumb : item.thumbnails) {
                    // If building one request throws, it is logged and only that URL is dropped.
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
            // With no requests, the thumbnail view's controller is cleared, so the row shows the
            // placeholder.
            if (requestArray.length > 0) {
                // Fresco shows the first request it can serve, with no cache-only pass first and
                // no animation autoplay. Reusing the old controller avoids building a new one on
                // recycled rows.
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
        // Type numbers must match getItemViewType. Unlike the other adapter, the header layout
        // here is always the same.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(com.betting.tips.prediction.R.layout.home_list_header_footer, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(com.betting.tips.prediction.R.layout.explore_home_list_group, parent, false);
            // The accent colour on the group tag strip is set once per holder, because it does not
            // vary by item.
            view.findViewById(com.betting.tips.prediction.R.id.group_title_tag).setBackgroundColor(context.themeManager.getAccentColor());
            return new GroupViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(com.betting.tips.prediction.R.layout.explore_home_list_search, parent, false);
            return new SearchViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
            ItemViewHolder itemHolder = new ItemViewHolder(view);
            // Theme badge colours replace the constructor's resource colours once per holder, not
            // on each bind.
            itemHolder.badge.setBadgeBackgroundColor(context.themeManager.getBadgeBackgroundColor());
            itemHolder.badge.setBadgeTextColor(context.themeManager.getBadgeTextColor());
            return itemHolder;
        }
    }
}
