/*
 * Shows a list of HomeItem rows in a RecyclerView, using three row kinds: a header, a group title,
 * and a selectable item with a thumbnail and a check badge. getItemViewType, onCreateViewHolder
 * and onBindViewHolder all key off item.type in the same way: "_HEADER" is 0, "_GROUP" is 2, and
 * anything else is 1. The items list is shared by reference with the caller, and updateItems
 * changes it in place after a DiffUtil pass. Thumbnails load through Fresco with a fixed 150dp
 * resize.
 */
package app.home.list;

import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.betting.tips.prediction.R;

import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import app.util.ErrorLogger;
import app.core.ui.ExploreHome.HomeItem;
import app.util.DensityUtils;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import java.util.ArrayList;
import java.util.List;

public class HomeListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	/**
	 * Held by reference, so updateItems clearing and refilling it also changes the list the caller
	 * passed in.
	 */
	public List<HomeItem> items;
	public int itemLayoutRes;
	
	public ApplicationContext context;
	public ResizeOptions resizeOptions;	
	/**
	 * This is a dip value. Phones get 13. On tablets, 13 * 1.2f = 15.6 is narrowed by the compound
	 * assignment to 15.
	 */
	public int textSize;
	
	public static class ItemViewHolder extends RecyclerView.ViewHolder {
		public TextView title;
		public SimpleDraweeView thumb;
		public LinearLayout thumbWrap;
		public RelativeLayout root;	
		public Badge badge;

		public ItemViewHolder(View itemView) {
			super(itemView);
			
			root = itemView.findViewById(com.betting.tips.prediction.R.id.home_item_root);
			title = itemView.findViewById(com.betting.tips.prediction.R.id.home_item_title);
			thumb = itemView.findViewById(com.betting.tips.prediction.R.id.home_item_thumb);
			thumbWrap = itemView.findViewById(com.betting.tips.prediction.R.id.home_item_thumb_wrap);

			// The badge hangs off thumbWrap. The colors set here are later replaced with theme
			// colors in onCreateViewHolder.
			badge = new QBadgeView(itemView.getContext())
					.setBadgePadding(0, true)
					.setBadgeTextSize(17, true)
					.setBadgeTextColor(itemView.getContext().getResources().getColor(com.betting.tips.prediction.R.color.explore_badge_text_color))
					.setBadgeBackgroundColor(itemView.getContext().getResources().getColor(com.betting.tips.prediction.R.color.explore_badge_bg_color))
					.setShowShadow(false)
					.setGravityOffset(0, 0, true)
					.bindTarget(thumbWrap);
			badge.setBadgeText("√");
			badge.setBadgeTextColor(itemView.getContext().getResources().getColor(com.betting.tips.prediction.R.color.explore_badge_text_color));
			badge.setBadgeBackgroundColor(itemView.getContext().getResources().getColor(com.betting.tips.prediction.R.color.explore_badge_bg_color));
		}
	}
	public static class HeaderViewHolder extends RecyclerView.ViewHolder {
		public HeaderViewHolder(View itemView) {
			super(itemView);
		}
	}
	public static class GroupViewHolder extends RecyclerView.ViewHolder {
		public TextView title;

		public GroupViewHolder(View itemView) {
			super(itemView);
			title = itemView.findViewById(com.betting.tips.prediction.R.id.group_title);
		}
	}

	public HomeListAdapter2(ApplicationContext context, List<HomeItem> items, int itemLayoutRes) {
		this.context = context;
		this.items = items;
		this.itemLayoutRes = itemLayoutRes;
		
		// The same pixel size is used for width and height, so decoded thumbnails are downsampled
		// toward a 150dp square.
		int thumbSize = DensityUtils.dpToPx(context, 150);
		this.resizeOptions = new ResizeOptions(thumbSize, thumbSize);		
		this.textSize = 13;
		if (context.getResources().getBoolean(R.bool.is_tablet)) {
			this.textSize *= 1.2f;
		}
	}

	public HomeItem getItem(int pos) {
		return items.get(pos);
	}
	
	public List<HomeItem> getItems() {
		return items;
	}
	
	/**
	 * Finds the row with indexOf, so it depends on how HomeItem matches in the list. An item that
	 * isn't found is ignored. The item is passed as the payload, but only the two-argument bind is
	 * overridden, so the whole row rebinds.
	 */
	public void refreshItem(HomeItem item) {
		if (items == null || item == null) {
			return;
		}
		
		int pos = items.indexOf(item);
		if (pos >= 0) {
			notifyItemChanged(pos, item);
		}
	}

	public void updateItems(List<HomeItem> newItems) {
		// The diff runs synchronously against the current contents, and its notifications go out
		// before the list is replaced below.
		DiffUtil.calculateDiff(new ItemsDiffTask(newItems, items)).dispatchUpdatesTo(this);

		this.items.clear();
		this.items.addAll(newItems);
	}

	@Override
	public int getItemCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public int getItemViewType (int position) {
		HomeItem item = this.items.get(position);
        if (item.type != null && item.type.equals("_HEADER")) {
            return 0;
        }
        if (item.type != null && item.type.equals("_GROUP")){
            return 2;
        }
		// Any other type, including null, becomes a normal selectable item.
		return 1;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder vh, int position) {		
		final HomeItem item = items.get(position);

		// A header row has nothing to bind.
		if (item.type != null && item.type.equals("_HEADER")) {
			return;
		}
		if (item.type != null && item.type.equals("_GROUP")){
			GroupViewHolder holder = (GroupViewHolder) vh;
			holder.title.setText(item.title);
			return;
		}

		ItemViewHolder holder = (ItemViewHolder) vh;
		holder.title.setText(item.title);
		// The title color is picked on every bind, so a theme change shows up when rows rebind.
		if (context.themeManager.isDarkTheme()) {
			holder.title.setTextColor(context.getResources().getColor(com.betting.tips.prediction.R.color.theme_dark_title));
		} else {
			holder.title.setTextColor(context.getResources().getColor(com.betting.tips.prediction.R.color.theme_light_title));
		}

		holder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		if (context.getResources().getBoolean(R.bool.is_tablet)) {
			holder.title.setTypeface(null, Typeface.BOLD);
		}

		// Both branches set the badge and the background, so a recycled holder never keeps the
		// previous row's selected state.
		if (item.selected) {
			holder.badge.setBadgeText("√");
			holder.root.setBackgroundColor(context.getResources().getColor(com.betting.tips.prediction.R.color.home_item_background_selected));
		} else {
			holder.badge.hide(false);
			holder.root.setBackgroundColor(context.getResources().getColor(com.betting.tips.prediction.R.color.home_item_background));
		}

		// Bind image
		List<ImageRequest> requests = new ArrayList<ImageRequest>();			
		if (item.imageUrls != null && item.imageUrls.size() > 0) {
			for (String url : item.imageUrls) {
				// Each URL is parsed and built on its own, so one bad URL is logged and skipped
				// while the rest stay in the request list.
				try {
					ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).setProgressiveRenderingEnabled(false).setResizeOptions(resizeOptions).build();
					requests.add(request);
				}
				catch (Exception exc) {
					ErrorLogger.log(exc);
				}
			}
		}
		ImageRequest[] r = requests.toArray(new ImageRequest[requests.size()]);
		// With no usable URL, the thumbnail's controller is cleared, so the row shows the placeholder.
		if (r.length > 0) {	
			// Fresco tries the requests in list order and shows the first available one. Passing
			// the old controller lets the recycled view reuse it.
			DraweeController controller = Fresco.newDraweeControllerBuilder()
					.setFirstAvailableImageRequests(r, false)
					.setAutoPlayAnimations(false)
					.setOldController(holder.thumb.getController())
					.build();
			holder.thumb.setController(controller);
			holder.thumb.setVisibility(View.VISIBLE);
		} else {
			holder.thumb.setController(null);
		}			
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == 0) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(com.betting.tips.prediction.R.layout.home_list_header_footer, parent, false);
			return new HeaderViewHolder(itemView);
		}
		if (viewType == 2){
			View itemView = LayoutInflater.from(parent.getContext()).inflate(com.betting.tips.prediction.R.layout.explore_home_list_group, parent, false);
			// The group tag is tinted with the primary color only when the view is created, so
			// rebinding doesn't update it.
			itemView.findViewById(com.betting.tips.prediction.R.id.group_title_tag).setBackgroundColor(context.themeManager.getPrimaryColor());
			return new GroupViewHolder(itemView);
		}

		// The caller-supplied layout must contain the four ids that ItemViewHolder looks up.
		View itemView = LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false);
		ItemViewHolder viewHolder = new ItemViewHolder(itemView);

		// The theme's badge colors override the resource colors set in the ItemViewHolder
		// constructor.
		viewHolder.badge.setBadgeBackgroundColor(context.themeManager.getBadgeBackgroundColor());
		viewHolder.badge.setBadgeTextColor(context.themeManager.getBadgeTextColor());
		return viewHolder;
	}

}
