/*
 * Drives a RecyclerView of feed items in which a null entry is a header row at position 0 or an ad
 * row elsewhere, and every other entry is a FeedItem. getItemViewType picks a numeric type from
 * the layout style, whether the item carries all three thumbnails, and the toolbar mode.
 * onCreateViewHolder maps each type to the header layout, an ad view, or one of the two item
 * layouts. onBindViewHolder then fills the views that the inflated layout actually contains:
 * images through Fresco, play state and download state read from the shared ApplicationContext,
 * and ads through the context's ad managers. The list is changed through appendItems, removeItem,
 * updateItem and replaceItems, which each send the matching RecyclerView notification.
 */
package app.home.list;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import com.betting.tips.prediction.R;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Feed;
import com.appyet.data.FeedItem;
import com.appyet.data.Module;
import com.appyet.exoplayer.DownloadTracker;
import com.appyet.exoplayer.ExoDownLoadManger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.material.card.MaterialCardView;

import app.ads.AdViewFactory;
import app.settings.FeedSettings;
import app.util.DateUtils2;
import app.util.DensityUtils;
import app.util.ErrorLogger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class FeedItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Image shown in a thumbnail view when building or setting its Fresco controller throws, so a
     * failed load does not leave an error in place of the picture.
     */
    public static final Uri placeholderUri = Uri.parse(("assets://html/pixel.webp"));
    /**
     * Backing list for every row. A null element is not an item: getItemViewType turns it into the
     * header type at position 0 and the ad type anywhere else.
     */
    public List<FeedItem> items;
    public ApplicationContext context;
    /**
     * Extra pixels added to the header row's layout height in onCreateViewHolder. They are not
     * included in its minimum height.
     */
    public int extraHeight;
    /**
     * Layout inflated for the rich view types. A value of -1 makes getItemViewType never choose a
     * rich type, so every item uses itemLayoutId.
     */
    public final int richLayoutId;
    /**
     * Layout inflated for the plain view types, which are items lacking one of the three
     * thumbnails, or all items when richLayoutId is -1.
     */
    public final int itemLayoutId;
    /**
     * When true, onBindViewHolder binds only the title and its read or unread colour. It also
     * keeps the thumbnail visible for items that have no image source of their own.
     */
    public boolean compactMode;
    public boolean showImages;
    public int spacing;
    public Module module;
    public final int smallSpacing;
    public String layoutStyle;
    public boolean selectionEnabled;
    /**
     * Adapter position whose ad row is filled by the dedicated adPosition ad managers instead of
     * the general ones.
     */
    public final int adPosition;
    /**
     * Lookup from a feed id to its Feed. onBindViewHolder uses it to resolve each item's publisher
     * title, its flags and the fallback images.
     */
    public final Hashtable<Long, Feed> feedsById;
    /**
     * Lookup from a module id to its Module. It is passed to getFeedImageUris together with the
     * feed so that feed images can be resolved.
     */
    public final Hashtable<Long, Module> modulesById;
    public final boolean hasTopPadding;
    public final int thumbWidth;
    /**
     * Square decode size for thumb, thumb1 and thumb2. For the CARD_MAGAZINE layout it is the
     * shorter screen side; otherwise it is 140dp.
     */
    public ResizeOptions largeImageSize;
    /**
     * Square decode size of 24dp for the small publisher icon next to the subtitle.
     */
    public ResizeOptions smallImageSize;

    /**
     * The data must be non-null, because its elements are copied with addAll. layoutStyle must
     * also be non-null for getItemViewType, which calls equals on it.
     */
    public FeedItemAdapter(ApplicationContext context, List<FeedItem> data, Module module, Hashtable<Long, Feed> feedsById, Hashtable<Long, Module> modulesById, int layoutIdNoImage, int layoutIdWithImage
            , int extraHeight, boolean compactMode, boolean showImages, String layoutStyle, boolean hasTopPadding, int adPosition ) {
        super();

        this.extraHeight = extraHeight;
        this.hasTopPadding = hasTopPadding;
        this.module = module;
        this.feedsById = feedsById;
        this.modulesById = modulesById;

        // A new ArrayList is used so that later appends and removals here do not change the
        // caller's list, and the caller's changes do not reach the adapter. The FeedItem objects
        // themselves are shared.
        this.items = new ArrayList<FeedItem>();
        this.items.addAll(data);
        this.itemLayoutId = layoutIdNoImage;
        this.richLayoutId = layoutIdWithImage;
        this.compactMode = compactMode;
        this.showImages = showImages;

        this.context = context;
        this.layoutStyle = layoutStyle;
        this.adPosition = adPosition;
        // One device pixel per dp, converted once for the current screen density.
        spacing = DensityUtils.dpToPx(context, 1);

        // Thumbnail width is 140dp on tablets and 130dp elsewhere. For example, at a density of
        // 2.0 that gives 280 or 260 pixels.
        float pixelWidth;
        if (this.context.getResources().getBoolean(R.bool.is_tablet))
        {
            pixelWidth = 140f;
        } else {
            pixelWidth = 130f;
        }
        thumbWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixelWidth, this.context.getResources().getDisplayMetrics());

        smallSpacing = DensityUtils.dpToPx(context, 12);

        // Reads the full display size in pixels. It is used only to size decoded images for the
        // CARD_MAGAZINE layout.
        WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;

        // Magazine cards show a full-width image, so they decode at the shorter screen side to
        // cover both orientations. For example, a 1080x2340 screen gives 1080x1080, and other
        // layouts use 140dp squares.
        if ( module != null && module.getLayout() != null && module.getLayout().equals("CARD_MAGAZINE") )
        {
            int max = width;
            if ( height < max )
            {
                max = height;
            }
            largeImageSize = new ResizeOptions(max, max);
        } else {
            int size = DensityUtils.dpToPx(this.context , 140);
            largeImageSize = new ResizeOptions(size, size);
        }

        // At a density of 3.0 the small icon decodes at 72x72 pixels.
        int size2 = DensityUtils.dpToPx(this.context, 24);
        smallImageSize = new ResizeOptions(size2, size2);
    }

    /**
     * A null or empty batch changes nothing and sends no notification. For example, with 20 rows
     * and 5 new items, rows 20 to 24 are reported as inserted.
     */
    public void appendItems(List<FeedItem> data) {
        if ((this.items != null) && (data != null) && (data.size() > 0)) {

            // Index of the first appended item
            int prevSize = this.items.size();

            // Add the data to the items list
            this.items.addAll(data);

            // Tell the adapter how many items were inserted and where
            notifyItemRangeInserted(prevSize, data.size());
        }
    }

    public List<FeedItem> getItems() {
        return this.items;
    }

    /**
     * Returns null for an out-of-range index as well as for a null element. getItemViewType treats
     * both cases as a header or ad slot.
     */
    public FeedItem getItem(int index) {
        if (this.items == null || index < 0 || index >= this.items.size()) {
            return null;
        }
        return this.items.get(index);
    }

    /**
     * Matches with indexOf, so the item's equals decides which element goes, and only the first
     * match is removed. An unknown or null item is ignored.
     */
    public void removeItem(FeedItem item) {
        if (this.items == null || item == null) {
            return;
        }
        int index = this.items.indexOf(item);
        if (index < 0) {
            return;
        }

        this.items.remove(index);
        // After the removal notice, the rows from the removed index onward are also marked
        // changed, so their holders are bound again at their shifted positions.
        notifyItemRemoved(index);
        notifyItemRangeChanged(index, this.items.size());
    }

    public void setSelectionEnabled(boolean enabled) {
        selectionEnabled = enabled;
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public int getItemViewType(int position) {

        FeedItem item = this.getItem(position);
        if (item != null) {

            if (this.richLayoutId != -1 && item.getThumbnail() != null && item.getThumbnail1() != null && item.getThumbnail2() != null) {

                if ( layoutStyle.equals("LIST") )
                {
                    return 5;
                } else if ( layoutStyle.equals("LIST_RICH") )
                {
                    return 30;
                } else if ( layoutStyle.equals("CARD_LIST") )
                {
                    return 6;
                } else if ( layoutStyle.equals("CARD_FLAT") )
                {
                    return 7;
                } else if ( layoutStyle.equals("CARD_MAGAZINE") )
                {
                    return 8;
                } else if ( layoutStyle.equals("CARD_MAGAZINE_FLAT") )
                {
                    return 9;
                } else if ( layoutStyle.equals("CARD_MAGAZINE_X2") )
                {
                    return 10;
                } else if ( layoutStyle.equals("CARD_MAGAZINE_FLAT_X2") )
                {
                    return 11;
                } else if ( layoutStyle.equals("CARD_MAGAZINE_X3") )
                {
                    return 12;
                } else if ( layoutStyle.equals("CARD_MAGAZINE_FLAT_X3") )
                {
                    return 13;
                } else if ( layoutStyle.equals("TILE") )
                {
                    return 14;
                } else if ( layoutStyle.equals("GRID") )
                {
                    return 15;
                } else if ( layoutStyle.equals("GRID_COMPACT") )
                {
                    return 16;
                } else {
                    return 2;
                }
            } else {
                if ( layoutStyle.equals("LIST") )
                {
                    return 17;
                } else if ( layoutStyle.equals("LIST_RICH") )
                {
                    return 31;
                } else if ( layoutStyle.equals("CARD_LIST") )
                {
                    return 18;
                } else if ( layoutStyle.equals("CARD_FLAT") )
                {
                    return 19;
                } else if ( layoutStyle.equals("CARD_MAGAZINE") )
                {
                    return 20;
                } else if ( layoutStyle.equals("CARD_MAGAZINE_FLAT") )
                {
                    return 21;
                } else if ( layoutStyle.equals("CARD_MAGAZINE_X2") )
                {
                    return 22;
                } else if ( layoutStyle.equals("CARD_MAGAZINE_FLAT_X2") )
                {
                    return 23;
                } else if ( layoutStyle.equals("CARD_MAGAZINE_X3") )
                {
                    return 24;
                } else if ( layoutStyle.equals("CARD_MAGAZINE_FLAT_X3") )
                {
                    return 25;
                } else if ( layoutStyle.equals("TILE") )
                {
                    return 26;
                } else if ( layoutStyle.equals("GRID") )
                {
                    return 27;
                } else if ( layoutStyle.equals("GRID_COMPACT") )
                {
                    return 28;
                } else {
                    return 1;
                }
            }

        } else {
            // A null entry is the header at position 0, otherwise an ad slot
            if (position == 0) {
                // When context.toolbarMode is 2 the header uses type -2, which onCreateViewHolder
                // builds 8dp shorter than type -1.
                if ( context.toolbarMode == 2 )
                {
                    return -2;
                } else {
                    return -1;
                }
            }

            // Any other null slot is an ad row, which onCreateViewHolder creates through
            // AdViewFactory.
            return 0;
        }
    }

    /**
     * Only an item already in the list triggers a rebind of its row. The item is passed as the
     * change payload, and the binding shown here reads only the position, so the whole row is
     * filled again.
     */
    public void updateItem(FeedItem item) {

        if (this.items == null || item == null) {
            return;
        }

        int index = this.items.indexOf(item);
        if (index < 0) {
            return;
        }

        this.notifyItemChanged(index, item);
    }

    /**
     * The diff is worked out from both lists while items still holds the old contents, so it must
     * run before the list is cleared. After dispatchUpdatesTo sends the animations, items is
     * overwritten in place, and any outside reference from getItems sees the new contents.
     */
    public void replaceItems(List<FeedItem> newItems)
    {
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new FeedItemDiffCallback(context, newItems, items));
        result.dispatchUpdatesTo(this);

        items.clear();
        items.addAll(newItems);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
    {
        // Feed image URIs found while loading the thumbnail are kept here so that the subtitle
        // icon can reuse them. It stays null when the thumbnail is hidden, and then the subtitle
        // step fetches them itself.
        ArrayList<String> localThumbUris = null;

        // Every item type shares one binding path, because the differences live in the inflated
        // layout. Each view is checked for null before use, since a layout may not contain it.
        switch (holder.getItemViewType()) {

            case 1:
            case 2:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 30:
            case 31:
            {
                try {
                    final FeedItemViewHolder feedItemViewHolder = (FeedItemViewHolder) holder;
                    // Only non-null elements get a FeedItemViewHolder, so the item at this
                    // position is a real FeedItem.
                    final FeedItem item = this.items.get(position);

                    // The feed may be missing from the table. Some later steps test for null, and
                    // a failure in the others is caught by the outer catch, which leaves the row
                    // partly bound.
                    final Feed feed = feedsById.get(item.getFeed().getFeedId());

                    // Any failure while working out the play state or thumbnail visibility hides
                    // the thumbnail and logs the error, and binding continues with the next step.
                    try {
                        // playing icon
                        if (feedItemViewHolder.playingIcon != null) {
                            // Marks the item as playing only when its id equals the context's
                            // currently playing id. The item object itself is updated, so its
                            // isPlaying and playState flags follow the last bind.
                            if (item.getFeedItemId() != null && item.getFeedItemId().equals(context.playingFeedItemId)) {
                                item.isPlaying = true;
                                item.playState = context.playState;
                            } else {
                                item.isPlaying = false;
                            }
                            if (item.isPlaying) {
                                // A playState of 1 runs the animated indicator, tinted with the
                                // accent colour. Any other state of the playing item shows the
                                // static pause icon instead.
                                if (context.playState == 1) {

                                    // The animation is started only when it is stopped, so
                                    // rebinding the playing row does not call start again.
                                    if ( !feedItemViewHolder.playingAnimation.isRunning() )
                                    {
                                        feedItemViewHolder.playingAnimation.start();
                                    }

                                    feedItemViewHolder.playingIcon.setVisibility(View.VISIBLE);
                                    feedItemViewHolder.playingIcon.setBackgroundTintList( ColorStateList.valueOf(context.themeManager.getAccentColor()));
                                    feedItemViewHolder.pauseIcon.setVisibility(View.GONE);
                                } else {
                                    feedItemViewHolder.playingIcon.setVisibility(View.GONE);
                                    feedItemViewHolder.pauseIcon.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Recycled holders can still carry a running animation from the
                                // row they showed before, so a non-playing item stops it
                                // explicitly.
                                if (feedItemViewHolder.playingAnimation.isRunning() ) {
                                    feedItemViewHolder.playingAnimation.stop();
                                }

                                feedItemViewHolder.playingIcon.setVisibility(View.GONE);
                                feedItemViewHolder.pauseIcon.setVisibility(View.GONE);

                            }
                        }
                        // Items without any image source only show the thumbnail in compact mode or with a default module image
                        if (
                                (feed != null) &&
                                (item.getEnclosureLink() == null && item.getThumbnailMD5() == null && (feed.getFavIcon() == null || !feed.getFavIcon().startsWith("http") || item.getEnclosureLink() == null))
                        )
                        {
                            // Feed is known here, and the item has no enclosure and no thumbnail
                            // hash. For example, in non-compact mode with a feed whose module
                            // image is not the default, the thumbnail is hidden.
                            if ( compactMode || feed.getIsModuleImageDefault() )
                            {
                                feedItemViewHolder.thumb.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                feedItemViewHolder.thumb.setVisibility(View.GONE);
                            }
                        }
                        else
                        {
                            // Also reached when the feed is null, so the thumbnail stays visible
                            // and the image step runs.
                            feedItemViewHolder.thumb.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        feedItemViewHolder.thumb.setVisibility(View.GONE);
                        ErrorLogger.log(e);
                    }
                    try {
                        // Images load only into a visible thumbnail. The request list is in
                        // priority order: the item's own remote thumbnail first, then the feed's
                        // images. Fresco shows the first of them that becomes available.
                        if (feedItemViewHolder.thumb != null && feedItemViewHolder.thumb.getVisibility() == View.VISIBLE) {

                            List<ImageRequest> localThumbs = new ArrayList<ImageRequest>();

                            // startsWith("http") accepts both http and https, so local or relative
                            // paths are skipped as the item's own thumbnail.
                            if (item.getThumbnail() != null && item.getThumbnail().startsWith("http")) {
                                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.getThumbnail()))
                                        .setProgressiveRenderingEnabled(false)
                                        .setLocalThumbnailPreviewsEnabled(false)
                                        .setResizeOptions(largeImageSize)
                                        .build();
                                localThumbs.add(imageRequest);
                            }

                            if (feedItemViewHolder.thumb != null && feedItemViewHolder.thumb.getVisibility() == View.VISIBLE ) {
                                // The feed's small images are still decoded at largeImageSize,
                                // because they fill the same thumb view as the item's own image.
                                localThumbUris = context.getFeedImageUris(modulesById.get(feed.getModuleId()), feed, FeedSettings.ThumbnailSize.Small);
                                if (localThumbUris != null) {
                                    for (String uri : localThumbUris) {
                                        try {
                                            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri))
                                                    .setProgressiveRenderingEnabled(false)
                                                    .setResizeOptions(largeImageSize)
                                                    .build();
                                            localThumbs.add(imageRequest);
                                        } catch (Exception ex) {
                                            ErrorLogger.log(ex);
                                        }
                                    }
                                }
                                // A controller is built only when at least one request exists.
                                // Passing the view's old controller lets Fresco reuse it on a
                                // recycled row.
                                if (feedItemViewHolder.thumb != null && localThumbs.size() > 0) {
                                    try {
                                        DraweeController controller =
                                                Fresco.newDraweeControllerBuilder()
                                                        .setFirstAvailableImageRequests(localThumbs.toArray(new ImageRequest[localThumbs.size()]), false)
                                                        .setAutoPlayAnimations(context.metadata.MetadataSetting.IsAutoPlayGif)
                                                        .setOldController(feedItemViewHolder.thumb.getController())
                                                        .build();

                                        feedItemViewHolder.thumb.setController(controller);
                                    } catch (Exception e) {
                                        feedItemViewHolder.thumb.setImageURI(placeholderUri);
                                        ErrorLogger.log(e);
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        feedItemViewHolder.thumb.setImageURI(placeholderUri);
                        ErrorLogger.log(ex);
                    }
                    // The two extra thumbnails show only when both are http or https URLs. Each
                    // one loads from a single request at the large decode size.
                    if ((item.getThumbnail1() != null && item.getThumbnail1().startsWith("http")) && (item.getThumbnail2() != null && item.getThumbnail2().startsWith("http"))) {
                        if (feedItemViewHolder.thumb1 != null) {
                            try {
                                feedItemViewHolder.thumb1.setVisibility(View.VISIBLE);
                                ImageRequest[] requests = new ImageRequest[1];
                                requests[0] = ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.getThumbnail1()))
                                        .setProgressiveRenderingEnabled(false)
                                        .setLocalThumbnailPreviewsEnabled(false)
                                        .setResizeOptions(largeImageSize)
                                        .build();

                                DraweeController controller =
                                        Fresco.newDraweeControllerBuilder()
                                                .setFirstAvailableImageRequests(requests)
                                                .setAutoPlayAnimations(context.metadata.MetadataSetting.IsAutoPlayGif)
                                                .setOldController(feedItemViewHolder.thumb1.getController())
                                                .build();
                                feedItemViewHolder.thumb1.setController(controller);

                            } catch (Exception ex) {
                                feedItemViewHolder.thumb1.setImageURI(placeholderUri);
                                ErrorLogger.log(ex);
                            }
                        }
                        if (feedItemViewHolder.thumb2 != null) {
                            try {
                                feedItemViewHolder.thumb2.setVisibility(View.VISIBLE);
                                ImageRequest[] requests = new ImageRequest[1];
                                requests[0] = ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.getThumbnail2()))
                                        .setProgressiveRenderingEnabled(false)
                                        .setLocalThumbnailPreviewsEnabled(false)
                                        .setResizeOptions(largeImageSize)
                                        .build();
                                DraweeController controller =
                                        Fresco.newDraweeControllerBuilder()
                                                .setFirstAvailableImageRequests(requests)
                                                .setAutoPlayAnimations(context.metadata.MetadataSetting.IsAutoPlayGif)
                                                .setOldController(feedItemViewHolder.thumb2.getController())
                                                .build();
                                feedItemViewHolder.thumb2.setController(controller);

                            } catch (Exception ex) {
                                feedItemViewHolder.thumb2.setImageURI(placeholderUri);
                                ErrorLogger.log(ex);
                            }
                        }
                    } else {
                        // The extra thumbnails are hidden only when the layout has both of them.
                        // Layouts without them skip this step.
                        if (feedItemViewHolder.thumb1 != null && feedItemViewHolder.thumb2 != null) {
                            feedItemViewHolder.thumb1.setVisibility(View.GONE);
                            feedItemViewHolder.thumb2.setVisibility(View.GONE);
                        }
                    }

                    // Full binding, which covers text, icons, progress, download state, font sizes
                    // and theme. Compact mode sets only the title and its colour in the else
                    // branch.
                    if (compactMode == false)
                    {
                        if (feedItemViewHolder.title != null)
                            feedItemViewHolder.title.setText(item.getTitle());

                        if (feedItemViewHolder.subtitle != null) {
                            // The publisher row appears only for a known feed whose title is not
                            // blank and whose publisher flag is set. Otherwise the whole row, or
                            // the bare subtitle when there is no row, is hidden.
                            if (feed != null && (feed.getTitle() != null && feed.getTitle().trim().length() != 0 && feed.getIsShowPublisher()))
                            {
                                if (feedItemViewHolder.subtitleLayout != null)
                                {
                                    feedItemViewHolder.subtitleLayout.setVisibility(View.VISIBLE);
                                }

                                feedItemViewHolder.subtitle.setText(feed.getTitle());
                                if ( feedItemViewHolder.subtitleIcon != null )
                                {
                                    // Reuses the URIs found for the thumbnail when they exist,
                                    // which saves a second getFeedImageUris lookup for the same
                                    // feed.
                                    if ( localThumbUris == null )
                                    {
                                        localThumbUris = context.getFeedImageUris(modulesById.get(feed.getModuleId()), feed, FeedSettings.ThumbnailSize.Small);
                                    }
                                    if ( localThumbUris != null ) {
                                        List<ImageRequest> localThumbs1 = new ArrayList<ImageRequest>();
                                        for (String uri : localThumbUris) {
                                            try {
                                                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri))
                                                        .setProgressiveRenderingEnabled(false)
                                                        .setResizeOptions(smallImageSize)
                                                        .build();
                                                localThumbs1.add(imageRequest);
                                            } catch (Exception ex) {
                                                ErrorLogger.log(ex);
                                            }
                                        }
                                        // INVISIBLE keeps the icon's space when URIs exist but
                                        // none could be parsed. GONE, below, removes that space
                                        // when the feed has no images at all.
                                        if ( localThumbs1.size() > 0 ) {
                                            DraweeController controller =
                                                    Fresco.newDraweeControllerBuilder()
                                                            .setFirstAvailableImageRequests(localThumbs1.toArray(new ImageRequest[localThumbs1.size()]), false)
                                                            .setAutoPlayAnimations(false)
                                                            .setOldController(feedItemViewHolder.subtitleIcon.getController())
                                                            .build();
                                            feedItemViewHolder.subtitleIcon.setController(controller);
                                            feedItemViewHolder.subtitleIcon.setVisibility(View.VISIBLE);
                                        } else {
                                            feedItemViewHolder.subtitleIcon.setVisibility(View.INVISIBLE);
                                        }
                                    } else {
                                        if (feedItemViewHolder.subtitleIcon != null )
                                        {
                                            feedItemViewHolder.subtitleIcon.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            } else {
                                if (feedItemViewHolder.subtitleLayout != null)
                                {
                                    feedItemViewHolder.subtitleLayout.setVisibility(View.GONE);
                                } else {
                                    feedItemViewHolder.subtitle.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            if (feedItemViewHolder.subtitleLayout != null)
                            {
                                feedItemViewHolder.subtitleLayout.setVisibility(View.GONE);
                            }
                        }

                        if (feedItemViewHolder.snippet != null)
                            feedItemViewHolder.snippet.setText(item.getSnippet());

                        if (feedItemViewHolder.starIcon != null) {
                            if (item.getIsStar()) {
                                feedItemViewHolder.starIcon.setVisibility(View.VISIBLE);
                                feedItemViewHolder.starIcon.setColorFilter(context.themeManager.getAccentColor());
                            } else {
                                feedItemViewHolder.starIcon.setVisibility(View.GONE);
                            }
                        }
                        if (feedItemViewHolder.podcastIcon != null) {
                            if (item.getEnclosureLink() != null) {
                                feedItemViewHolder.podcastIcon.setVisibility(View.VISIBLE);
                                // Video enclosures get the movie icon and every other type gets
                                // the audio icon. The type is matched case-insensitively on the
                                // substring "video".
                                if (item.getEnclosureType().toLowerCase().contains("video")) {
                                    feedItemViewHolder.podcastIcon.setImageResource(com.betting.tips.prediction.R.drawable.status_movie);
                                } else {
                                    feedItemViewHolder.podcastIcon.setImageResource(com.betting.tips.prediction.R.drawable.status_audio);
                                }
                            } else {
                                feedItemViewHolder.podcastIcon.setVisibility(View.GONE);
                            }
                        }

                        if (feedItemViewHolder.progressBar != null) {
                            if (item.getEnclosureLink() != null) {
                                // The maximum falls back to 1 when the duration is missing or
                                // zero, so the bar never has a zero range. For example, a duration
                                // of 300 and a position of 120 fills 40 percent. The bar shows
                                // only once a position is stored.
                                if (item.getEnclosureDuration() != null && item.getEnclosureDuration() > 0)
                                    feedItemViewHolder.progressBar.setMax(item.getEnclosureDuration());
                                else
                                    feedItemViewHolder.progressBar.setMax(1);

                                if (item.getEnclosureCurrentPosition() != null) {
                                    feedItemViewHolder.progressBar.setProgress(item.getEnclosureCurrentPosition());
                                    feedItemViewHolder.progressBar.setVisibility(View.VISIBLE);
                                } else {
                                    feedItemViewHolder.progressBar.setVisibility(View.GONE);
                                }
                            } else {
                                feedItemViewHolder.progressBar.setVisibility(View.GONE);
                            }
                        }

                        // With no date the view becomes INVISIBLE, which keeps the row's layout
                        // the same as for dated items.
                        if (item.getPubDate() == null) {
                            if (feedItemViewHolder.pubDate != null)
                                feedItemViewHolder.pubDate.setVisibility(View.INVISIBLE);
                        } else {
                            // Relative text at minute resolution with abbreviated units, so a date
                            // 5 minutes in the past reads as an abbreviated "5 minutes ago".
                            CharSequence pubdate = DateUtils.getRelativeTimeSpanString(item.getPubDate().getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
                            if (feedItemViewHolder.pubDate != null)
                                feedItemViewHolder.pubDate.setText(pubdate);

                            if (feedItemViewHolder.pubDate != null) {
                                // Whether a dated item shows its date is set for each feed.
                                if (feed.getIsShowPubDate())
                                    feedItemViewHolder.pubDate.setVisibility(View.VISIBLE);
                                else
                                    feedItemViewHolder.pubDate.setVisibility(View.GONE);
                            }
                        }

                        // The comment count and its icon are hidden on every bind.
                        if (feedItemViewHolder.comments != null && feedItemViewHolder.commentsIcon != null) {
                            {
                                feedItemViewHolder.comments.setVisibility(View.GONE);
                                feedItemViewHolder.commentsIcon.setVisibility(View.GONE);
                            }
                        }

                        // The download lookup is done once per item and then cached on the item
                        // itself. The ExoPlayer tracker is queried only while the state is -2, and
                        // the result is stored as the tracker's state and percent, or as -1 when
                        // there is no download, so later binds skip the query.
                        if ( feedItemViewHolder.downloadWrap != null )
                        {
                            // -2 means the download state has not been looked up yet
                            if ( item.DownloadState == -2 )
                            {
                                Download download = null;
                                DownloadTracker downloadTracker = ExoDownLoadManger.getSingle().getExoDownloadTracker();
                                if ( item.getMediaUrl() != null && downloadTracker != null ) {
                                    download = downloadTracker.getDownload(item.getMediaUrl());
                                }
                                if ( download != null )
                                {
                                    item.DownloadState = download.state;
                                    item.PercentDownloaded = download.getPercentDownloaded();
                                } else {
                                    item.DownloadState = -1;
                                }
                            }

                            // Non-negative values are ExoPlayer Download states. -1 hides the
                            // whole download area.
                            if ( item.DownloadState >= 0 ) {

                                if ( item.DownloadState == Download.STATE_COMPLETED ) {
                                    feedItemViewHolder.downloadIcon.setImageResource(R.drawable.arrow_down_circle_outline);
                                    feedItemViewHolder.downloadIcon.setColorFilter(context.themeManager.getDownloadedColor());
                                    feedItemViewHolder.downloadProgress.setVisibility(View.GONE);
                                } else if ( item.DownloadState == Download.STATE_DOWNLOADING ) {

                                    // The percent is truncated to a whole number. A drop jumps
                                    // without animation, a rise animates, and an equal value makes
                                    // no call. For example, 42.7 with the ring at 50 jumps
                                    // straight back to 42.
                                    int progress = (int)item.PercentDownloaded;
                                    if ( feedItemViewHolder.downloadProgress.getProgress() > progress )
                                    {
                                        feedItemViewHolder.downloadProgress.setAnimationEnabled(false);
                                        feedItemViewHolder.downloadProgress.setCurrentProgress(progress);
                                    } else if ( feedItemViewHolder.downloadProgress.getProgress() < progress ) {
                                        feedItemViewHolder.downloadProgress.setAnimationEnabled(true);
                                        feedItemViewHolder.downloadProgress.setCurrentProgress(progress);
                                    }

                                    // Zero progress hides the ring and shows the plain outline
                                    // icon in the accent colour.
                                    if (progress <= 0) {
                                        if ( feedItemViewHolder.downloadProgress.getVisibility() != View.GONE)
                                        {
                                            feedItemViewHolder.downloadProgress.setVisibility(View.GONE);
                                        }

                                        feedItemViewHolder.downloadIcon.setImageResource(R.drawable.arrow_down_circle_outline);
                                        feedItemViewHolder.downloadIcon.setColorFilter(context.themeManager.getAccentColor());
                                    } else {
                                        // The ring colour is set only when the ring becomes
                                        // visible, not on every progress bind.
                                        if ( feedItemViewHolder.downloadProgress.getVisibility() != View.VISIBLE)
                                        {
                                            feedItemViewHolder.downloadProgress.setVisibility(View.VISIBLE);
                                            feedItemViewHolder.downloadProgress.setProgressColor(context.themeManager.getAccentColor());
                                        }

                                        feedItemViewHolder.downloadIcon.setImageResource(com.betting.tips.prediction.R.drawable.arrow_down_circle_outline_down);
                                        feedItemViewHolder.downloadIcon.setColorFilter(context.themeManager.getAccentColor());
                                    }
                                } else if ( item.DownloadState == Download.STATE_QUEUED ) {
                                    feedItemViewHolder.downloadIcon.setImageResource(com.betting.tips.prediction.R.drawable.clock_check_outline);
                                    feedItemViewHolder.downloadIcon.setColorFilter(context.themeManager.getAccentColor());
                                    feedItemViewHolder.downloadProgress.setVisibility(View.GONE);
                                } else {
                                    feedItemViewHolder.downloadIcon.setImageResource(R.drawable.arrow_down_circle_outline);
                                    feedItemViewHolder.downloadIcon.setColorFilter(context.themeManager.getAccentColor());
                                    feedItemViewHolder.downloadProgress.setVisibility(View.GONE);
                                }
                                feedItemViewHolder.downloadIcon.setVisibility(View.VISIBLE);
                                feedItemViewHolder.downloadWrap.setVisibility(View.VISIBLE);
                            } else {
                                feedItemViewHolder.downloadWrap.setVisibility(View.GONE);
                                feedItemViewHolder.downloadIcon.setVisibility(View.GONE);
                                feedItemViewHolder.downloadProgress.setVisibility(View.GONE);
                            }
                        }

                        if (feedItemViewHolder.podcastLayout != null && feedItemViewHolder.podcastText != null) {
                            if (item.getEnclosureLink() != null) {
                                feedItemViewHolder.podcastLayout.setVisibility(View.VISIBLE);
                                // An unknown duration still shows the enclosure row, with empty
                                // text.
                                if (item.getEnclosureDuration() != null) {
                                    feedItemViewHolder.podcastText.setText(DateUtils2.formatDuration(item.getEnclosureDuration()));
                                } else {
                                    feedItemViewHolder.podcastText.setText("");
                                }
                            } else {
                                feedItemViewHolder.podcastLayout.setVisibility(View.GONE);
                            }
                        }

                        // Tablets scale every text size by 1.2, so a title becomes 20.4dp instead
                        // of 17dp.
                        float multp = 1f;
                        if (context.getResources().getBoolean(R.bool.is_tablet)) {
                            multp = 1.2f;
                        }

                        if (feedItemViewHolder.snippet != null) {
                            // The snippet is shown only for the ClassicRich view style.
                            // ClassicSimple and all other styles hide it.
                            if (context.settings.getViewStyle() == FeedSettings.ViewStyle.ClassicSimple) {
                                feedItemViewHolder.snippet.setVisibility(View.GONE);
                            } else if (context.settings.getViewStyle() == FeedSettings.ViewStyle.ClassicRich) {
                                feedItemViewHolder.snippet.setVisibility(View.VISIBLE);
                            } else if (itemLayoutId == com.betting.tips.prediction.R.layout.feeditem_list_item_classic_mg_card_light) {
                                {
                                    if (item.getThumbnailMD5() != null || feedItemViewHolder.thumb.getVisibility() == View.VISIBLE) {
                                        feedItemViewHolder.snippet.setVisibility(View.GONE);
                                    } else {
                                        feedItemViewHolder.snippet.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                feedItemViewHolder.snippet.setVisibility(View.GONE);
                            }
                        }

                        if (feedItemViewHolder.articleIcon != null) {
                            // The article icon appears only while the article download is pending.
                            if (item.getArticleStatus() == FeedItem.ArticleStatusEnum.DownloadCompleted ) {
                                feedItemViewHolder.articleIcon.setVisibility(View.GONE);
                            } else if (item.getArticleStatus() == FeedItem.ArticleStatusEnum.DownloadPending) {
                                feedItemViewHolder.articleIcon.setImageResource(com.betting.tips.prediction.R.drawable.article_red);
                                feedItemViewHolder.articleIcon.setVisibility(View.VISIBLE);
                            } else {
                                feedItemViewHolder.articleIcon.setVisibility(View.GONE);
                            }
                        }

                        // Text sizes are applied only when the layout has a title view. Each size
                        // is in dp, multiplied by the tablet factor.
                        if (feedItemViewHolder.title != null) {
                            feedItemViewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f * multp);
                            if (feedItemViewHolder.subtitle != null) {
                                feedItemViewHolder.subtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f * multp);
                            }
                            if (feedItemViewHolder.snippet != null) {
                                feedItemViewHolder.snippet.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f * multp);
                            }
                            if (feedItemViewHolder.pubDate != null) {
                                feedItemViewHolder.pubDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f * multp);
                            }
                            if (feedItemViewHolder.podcastText != null) {
                                feedItemViewHolder.podcastText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f * multp);
                            }
                        }

                        // The theme styles the text and card for read or unread state and for the
                        // current layout style.
                        context.themeManager.applyItemStyle(item.getIsRead(), feedItemViewHolder.title, feedItemViewHolder.pubDate, feedItemViewHolder.snippet, feedItemViewHolder.podcastText, feedItemViewHolder.subtitle, null, null, null, feedItemViewHolder.cardView, feedItemViewHolder.frame, layoutStyle);
                    } else {
                        // Compact rows use fixed dark-theme colours: the title colour for unread
                        // items and the footer colour for read ones.
                        if (feedItemViewHolder.title != null) {
                            feedItemViewHolder.title.setText(item.getTitle());
                            feedItemViewHolder.title.setVisibility(View.VISIBLE);
                            if (!item.getIsRead()) {
                                feedItemViewHolder.title.setTextColor(context.getResources().getColor(com.betting.tips.prediction.R.color.theme_dark_title));
                            } else {
                                feedItemViewHolder.title.setTextColor(this.context.getResources().getColor(com.betting.tips.prediction.R.color.theme_dark_footer));
                            }
                        }
                    }

                    if (feedItemViewHolder.starIcon != null) {
                        if (item.getIsStar()) {
                            feedItemViewHolder.starIcon.setVisibility(View.VISIBLE);
                            {
                                feedItemViewHolder.starIcon.setColorFilter(context.themeManager.getAccentColor());
                            }
                        } else {
                            feedItemViewHolder.starIcon.setVisibility(View.GONE);
                        }
                    }

                    // Media info appears only for enclosure items whose thumbnail is visible, and
                    // the duration text only when the duration is above zero.
                    if (feedItemViewHolder.mediaInfo != null) {
                        if (item.getEnclosureLink() != null && feedItemViewHolder.thumb.getVisibility() == View.VISIBLE) {
                            feedItemViewHolder.mediaInfo.setVisibility(View.VISIBLE);

                            if (item.getEnclosureDuration() != null && item.getEnclosureDuration() > 0) {
                                feedItemViewHolder.mediaInfoText.setVisibility(View.VISIBLE);
                                feedItemViewHolder.mediaInfoText.setText(DateUtils2.formatDuration(item.getEnclosureDuration()));
                            } else {
                                feedItemViewHolder.mediaInfoText.setVisibility(View.GONE);
                            }
                        } else {
                            feedItemViewHolder.mediaInfo.setVisibility(View.GONE);
                        }
                    }
                } catch ( Exception e )
                {
                    // Any other failure is logged, and the holder is left with whatever was bound
                    // before the exception.
                    ErrorLogger.log(e);
                }
            }
            break;
            // Header rows need no binding. Their size is fixed when the view is created.
            case -1:
            case -2:
            {
            }
            break;
            case 0: {

                AdViewHolder adViewHolder = (AdViewHolder) holder;

                // Magazine layouts get a rectangle ad and the others a large banner. For example,
                // with adPosition 3 in a list layout, row 3 uses adPositionListAdManager and row
                // 10 uses listAdManager.
                AdViewFactory.AdSize theAdSize = AdViewFactory.AdSize.LARGE_BANNER;
                if ( layoutStyle != null && layoutStyle.startsWith("CARD_MAGAZINE") )
                {
                    theAdSize = AdViewFactory.AdSize.RECTANGLE;
                }

                if ( position == adPosition ) {
                    if ( layoutStyle != null && layoutStyle.startsWith("CARD_MAGAZINE") ) {
                        context.adPositionMagazineAdManager.showAd(adViewHolder.adViewLayout, theAdSize);
                    } else {
                        context.adPositionListAdManager.showAd(adViewHolder.adViewLayout, theAdSize);
                    }
                } else {
                    if ( layoutStyle != null && layoutStyle.startsWith("CARD_MAGAZINE") ) {
                        context.magazineAdManager.showAd(adViewHolder.adViewLayout, theAdSize);
                    } else {
                        context.listAdManager.showAd(adViewHolder.adViewLayout, theAdSize);
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        int topPadding = 0;
        // 46dp is added to both header heights when the header sits under a top inset.
        if ( hasTopPadding )
        {
            topPadding = 46;
        }

        View toolbarView;
        RecyclerView.ViewHolder tvh;

        int height = 0;
        switch (viewType)
        {
            case -2:
                // For example, at a density of 2.0 with top padding, type -2 is dpToPx(94), which
                // is 188 pixels, and type -1 is dpToPx(102), which is 204 pixels. extraHeight is
                // added to the layout height but not to the minimum height.
                height = DensityUtils.dpToPx(context, topPadding  + 48);
                toolbarView = LayoutInflater.from(parent.getContext())
                        .inflate(com.betting.tips.prediction.R.layout.actionbar_adapter_item, parent, false);
                toolbarView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height + extraHeight));
                toolbarView.setMinimumHeight(height);

                tvh = new ActionBarViewHolder(toolbarView);
                break;
            case -1:
                height = DensityUtils.dpToPx(context, topPadding  + 56);
                toolbarView = LayoutInflater.from(parent.getContext())
                        .inflate(com.betting.tips.prediction.R.layout.actionbar_adapter_item, parent, false);
                toolbarView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height + extraHeight));
                toolbarView.setMinimumHeight(height);

                tvh = new ActionBarViewHolder(toolbarView);
                break;
            case 0:
                toolbarView = AdViewFactory.createAdView(context);

                tvh = new AdViewHolder(toolbarView);
                break;
            // Plain types inflate itemLayoutId. Each holder is created per view, so the progress
            // tint is applied once here rather than on every bind.
            case 1:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 31:
            {
                View v = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
                tvh = new FeedItemViewHolder(v);
                if (((FeedItemViewHolder)tvh).progressBar != null) {
                    ((FeedItemViewHolder) tvh).progressBar.getProgressDrawable().setColorFilter(context.themeManager.getProgressColor(), PorterDuff.Mode.SRC_IN);
                }
            }
            break;
            // Rich types inflate richLayoutId and get the same progress tint.
            case 2:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 30:
            {
                View v = LayoutInflater.from(parent.getContext()).inflate(richLayoutId, parent, false);
                tvh = new FeedItemViewHolder(v);

                if (((FeedItemViewHolder)tvh).progressBar != null) {
                    ((FeedItemViewHolder) tvh).progressBar.getProgressDrawable().setColorFilter(context.themeManager.getProgressColor(), PorterDuff.Mode.SRC_IN);
                }
            }
            break;
            default:
                // Unreachable for types from getItemViewType, because each value it returns has a
                // case above.
                tvh = null;
        }

        return tvh;
    }

    /**
     * Looks up every view id the two item layouts might hold. Any id missing from the inflated
     * layout leaves its field null, which is why every use in onBindViewHolder checks for null.
     */
    public static class FeedItemViewHolder extends RecyclerView.ViewHolder
    {
        public LinearLayout content;
        public TextView title;
        public TextView mediaInfoText;
        public LinearLayout mediaInfo;
        public TextView comments;
        public ImageView commentsIcon;
        public TextView subtitle;
        public SimpleDraweeView subtitleIcon;
        public LinearLayout subtitleLayout;
        public TextView snippet;
        public TextView pubDate;
        public TextView podcastText;
        public ImageView starIcon;
        public ImageView podcastIcon;
        public ImageView articleIcon;
        public ImageView playingIcon;
        public ImageView pauseIcon;
        public ProgressBar progressBar;
        public SimpleDraweeView thumb;
        public SimpleDraweeView thumb1;
        public SimpleDraweeView thumb2;
        public FrameLayout selectableContainer;
        public MaterialCardView cardView;
        public RelativeLayout frame;
        public LinearLayout podcastLayout;
        public AnimationDrawable playingAnimation;
        public RelativeLayout downloadWrap;
        public CircularProgressIndicator downloadProgress;
        public ImageView downloadIcon;

        public FeedItemViewHolder(View v) {
            super(v);

            downloadWrap = v.findViewById(com.betting.tips.prediction.R.id.exo_media_player_download_wrap);
            downloadProgress = v.findViewById(com.betting.tips.prediction.R.id.exo_media_player_download_progress);
            downloadIcon = v.findViewById(com.betting.tips.prediction.R.id.exo_media_player_download);

            mediaInfo = v.findViewById(com.betting.tips.prediction.R.id.feeditem_item_media_info);
            mediaInfoText = v.findViewById(com.betting.tips.prediction.R.id.feeditem_item_media_info_text);
            title = v.findViewById(com.betting.tips.prediction.R.id.feeditem_item_title);
            snippet = v.findViewById(com.betting.tips.prediction.R.id.feeditem_item_snippet);
            subtitle = v.findViewById(com.betting.tips.prediction.R.id.feeditem_item_subtitle);
            pubDate = v.findViewById(com.betting.tips.prediction.R.id.feeditem_item_pubdate);
            podcastText = v.findViewById(com.betting.tips.prediction.R.id.feeditem_item_podcasttxt);
            selectableContainer = v.findViewById(com.betting.tips.prediction.R.id.selectableItem);
            starIcon = v.findViewById(com.betting.tips.prediction.R.id.feeditem_item_star);
            podcastIcon = v.findViewById(com.betting.tips.prediction.R.id.feeditem_item_podcast);
            articleIcon = v.findViewById(com.betting.tips.prediction.R.id.feeditem_item_article);
            progressBar = v.findViewById(com.betting.tips.prediction.R.id.feeditem_item_progressbar);
            thumb = v.findViewById(com.betting.tips.prediction.R.id.feeditem_item_thumb);
            thumb1 = v.findViewById(com.betting.tips.prediction.R.id.feeditem_item_thumb1);
            thumb2 = v.findViewById(com.betting.tips.prediction.R.id.feeditem_item_thumb2);

            content = v.findViewById(com.betting.tips.prediction.R.id.feeditem_item_content);
            podcastLayout = v.findViewById(com.betting.tips.prediction.R.id.feeditem_item_podcast_layout);
            comments = v.findViewById(com.betting.tips.prediction.R.id.feeditem_item_comments);
            commentsIcon = v.findViewById(com.betting.tips.prediction.R.id.feeditem_item_comments_icon);
            subtitleIcon = v.findViewById(com.betting.tips.prediction.R.id.feeditem_item_subtitle_icon);
            subtitleLayout = v.findViewById(com.betting.tips.prediction.R.id.feeditem_item_subtitle_layout);
            cardView = v.findViewById(com.betting.tips.prediction.R.id.feeditem_item_cardview);
            frame = v.findViewById(com.betting.tips.prediction.R.id.feeditem_item_frame);
            playingIcon = v.findViewById(com.betting.tips.prediction.R.id.exo_media_player_playing);
            // The playing icon's background must be an AnimationDrawable, because the cast fails
            // for any other drawable. onBindViewHolder starts and stops this drawable to animate
            // the icon.
            if (playingIcon != null) {
                playingAnimation = (AnimationDrawable) playingIcon.getBackground();
            }
            pauseIcon = v.findViewById(com.betting.tips.prediction.R.id.exo_media_player_pause);
        }
    }

    /**
     * Holds the container that the context's ad managers fill in onBindViewHolder.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder
    {
        public RelativeLayout adViewLayout;
        public LinearLayout adRoot;

        public AdViewHolder(View v) {
            super(v);

            adViewLayout = v.findViewById(com.betting.tips.prediction.R.id.ad_view_layout);
            adRoot = v.findViewById(com.betting.tips.prediction.R.id.ad_root);
        }
    }

    /**
     * Only occupies the header row. Its height is set in onCreateViewHolder, and nothing is bound
     * to it.
     */
    public static class ActionBarViewHolder extends RecyclerView.ViewHolder
    {
        public ActionBarViewHolder(View v) {
            super(v);
        }
    }
}
