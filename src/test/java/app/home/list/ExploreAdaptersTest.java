/*
 * Binds home list rows through three adapters inside a real RecyclerView laid out at 720 by 1280
 * pixels, then reads the bound views back through their view holders. item() and withThumbnail()
 * build the data, show() attaches an adapter, and assertRow() checks one row. recycle() swaps the
 * first item and lays out again so the same holder is rebound. Each test ends with a row rebound
 * to an item without thumbnails, whose image view must have no controller left from the previous
 * item.
 */
package app.home.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.betting.tips.prediction.R;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.ui.ExploreHome;
import app.main.home.ExploreSection;
import app.main.home.HomeSection;

/**
 * The home list adapters bind each item row's title, subtitle, badge, thumbnail and selected
 * background, also into a recycled row.
 */
@RunWith(RobolectricTestRunner.class)
public class ExploreAdaptersTest {
    /**
     * Robolectric's application, cast to the app's own context type that the adapters take.
     */
    final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

    /**
     * Sets the same type, Feed, on every item so rows differ only in title and selection. It
     * returns the same item so calls can be chained into withThumbnail or a list.
     */
    static <T extends HomeSection.HomeItem> T item(T item, String title, boolean selected) {
        item.type = "Feed";
        item.title = title;
        item.selected = selected;
        return item;
    }

    RecyclerView show(RecyclerView.Adapter<?> adapter) {
        // Wraps the application in AppTheme so the list, and views built from its context, get the
        // app's theme.
        RecyclerView list = new RecyclerView(new ContextThemeWrapper(app, R.style.AppTheme));
        list.setLayoutManager(new LinearLayoutManager(app));
        // Without animations a row's holder is free for reuse at once.
        list.setItemAnimator(null);
        list.setAdapter(adapter);
        // The list is in no window, so nothing lays it out by itself. layOut does measure and
        // layout by hand, which creates and binds the visible holders.
        layOut(list);
        return list;
    }

    /**
     * Measures at exactly 720 by 1280 and lays out in that box. This pass is what binds rows, so
     * it must run again after every data change before holders are read.
     */
    static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
    }

    List<String> thumbnail() {
        // One image URL under the app's server_url resource.
        return Arrays.asList(app.getString(R.string.server_url) + "/images/t1.png");
    }

    <T extends HomeSection.HomeItem> T withThumbnail(T item) {
        item.thumbnails = thumbnail();
        return item;
    }

    /** Puts item in the place of the list's first and only row, whose holder is then reused. */
    <T> SimpleDraweeView recycle(RecyclerView list, List<T> items, T item) {
        items.set(0, item);
        // notifyDataSetChanged invalidates the holders. With one row and no animator, the next
        // layout rebinds the same holder to the new item, so leftovers from the old binding would
        // show.
        list.getAdapter().notifyDataSetChanged();
        layOut(list);
        // The rebound row's image view. A null controller from Fresco's getController means no
        // image is attached.
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.home_item_thumb);
    }

    /**
     * Checks one laid-out row: the title; the badge, counted as null when not visible; and the
     * root's background, compared with the given color resource.
     */
    void assertRow(RecyclerView list, int position, String title, String badge, int background) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(title, ((TextView) row.findViewById(R.id.home_item_title)).getText().toString());
        // The badge is read as the second child, index 1, of the thumbnail wrap.
        TextView badgeView = (TextView) ((android.view.ViewGroup) row.findViewById(R.id.home_item_thumb_wrap)).getChildAt(1);
        assertEquals(badge, badgeView.getVisibility() == View.VISIBLE ? badgeView.getText().toString() : null);
        assertEquals(app.getResources().getColor(background), ((ColorDrawable) row.findViewById(R.id.home_item_root).getBackground()).getColor());
    }

    @Test
    public void homeListAdapterShowsSubtitlesAndNoOldThumbnailInARecycledRow() {
        List<HomeSection.HomeItem> items = new ArrayList<>(Arrays.asList(withThumbnail(item(new HomeSection.HomeItem(), "Match Tips", false))));
        RecyclerView list = show(new HomeListAdapter(app, new HomeSection(), items, R.layout.home_list_item, false, false));
        // The first item has no subtitle, so its subtitle view must be gone, not left empty.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.home_item_subtitle).getVisibility());

        HomeSection.HomeItem news = item(new HomeSection.HomeItem(), "League News", false);
        news.subtitle = "Transfers and injuries";
        // The new item has no thumbnails, so the image bound for Match Tips must be cleared.
        assertNull(recycle(list, items, news).getController());
        TextView subtitle = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.home_item_subtitle);
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        assertEquals("Transfers and injuries", subtitle.getText().toString());
    }

    @Test
    public void simpleHomeListAdapterBindsTitleBadgeAndSelection() {
        ExploreSection.ExploreItem news = item(new ExploreSection.ExploreItem(), "League News", false);
        news.badgeText = "4";
        List<ExploreSection.ExploreItem> items = new ArrayList<>(Arrays.asList(
                withThumbnail(item(new ExploreSection.ExploreItem(), "Match Tips", true)), withThumbnail(news),
                withThumbnail(item(new ExploreSection.ExploreItem(), "Cup Draw", false))));
        RecyclerView list = show(new SimpleHomeListAdapter(app, new ExploreSection(), items, R.layout.home_list_item));

        assertRow(list, 0, "Match Tips", "\u221a", R.color.home_item_background_selected);
        assertRow(list, 1, "League News", "4", R.color.home_item_background);
        assertRow(list, 2, "Cup Draw", null, R.color.home_item_background);

        // Leaves only the first item, so recycle works on the one-row list it expects.
        items.subList(1, 3).clear();
        assertNull(recycle(list, items, item(new ExploreSection.ExploreItem(), "Cup Draw", false)).getController());
    }

    @Test
    public void homeListAdapter2BindsTitleBadgeAndSelection() {
        List<ExploreHome.HomeItem> items = new ArrayList<>(Arrays.asList(
                item(new ExploreHome.HomeItem(), "Starred Tips", false),
                item(new ExploreHome.HomeItem(), "Tipster Podcast", true)));
        items.get(0).imageUrls = thumbnail();
        items.get(1).imageUrls = thumbnail();
        HomeListAdapter2 adapter = new HomeListAdapter2(app, items, R.layout.home_list_item);
        RecyclerView list = show(adapter);

        assertRow(list, 0, "Starred Tips", null, R.color.home_item_background);
        assertRow(list, 1, "Tipster Podcast", "\u221a", R.color.home_item_background_selected);

        // updateItems gives the adapter one item, and the list shows it only after another layout
        // pass.
        adapter.updateItems(Arrays.asList(items.get(1)));
        layOut(list);
        assertEquals(1, adapter.getItemCount());
        assertRow(list, 0, "Tipster Podcast", "\u221a", R.color.home_item_background_selected);
        assertNull(recycle(list, items, item(new ExploreHome.HomeItem(), "Starred Tips", false)).getController());
    }
}
