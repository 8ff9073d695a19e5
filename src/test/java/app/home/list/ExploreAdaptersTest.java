package app.home.list;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.betting.tips.prediction.R;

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
 * The two explore adapters bind each item row's title, badge and selected background.
 */
@RunWith(RobolectricTestRunner.class)
public class ExploreAdaptersTest {
    final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

    static <T extends HomeSection.HomeItem> T item(T item, String title, boolean selected) {
        item.type = "Feed";
        item.title = title;
        item.selected = selected;
        return item;
    }

    RecyclerView show(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(new ContextThemeWrapper(app, R.style.AppTheme));
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    void assertRow(RecyclerView list, int position, String title, String badge, int background) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(title, ((TextView) row.findViewById(R.id.home_item_title)).getText().toString());
        TextView badgeView = (TextView) ((android.view.ViewGroup) row.findViewById(R.id.home_item_thumb_wrap)).getChildAt(1);
        assertEquals(badge, badgeView.getVisibility() == View.VISIBLE ? badgeView.getText().toString() : null);
        assertEquals(app.getResources().getColor(background), ((ColorDrawable) row.findViewById(R.id.home_item_root).getBackground()).getColor());
    }

    @Test
    public void simpleHomeListAdapterBindsTitleBadgeAndSelection() {
        List<ExploreSection.ExploreItem> items = new ArrayList<>(Arrays.asList(
                item(new ExploreSection.ExploreItem(), "Match Tips", true),
                item(new ExploreSection.ExploreItem(), "League News", false)));
        RecyclerView list = show(new SimpleHomeListAdapter(app, new ExploreSection(), items, R.layout.home_list_item));

        assertRow(list, 0, "Match Tips", "\u221a", R.color.home_item_background_selected);
        assertRow(list, 1, "League News", "", R.color.home_item_background);
    }

    @Test
    public void homeListAdapter2BindsTitleBadgeAndSelection() {
        List<ExploreHome.HomeItem> items = new ArrayList<>(Arrays.asList(
                item(new ExploreHome.HomeItem(), "Starred Tips", false),
                item(new ExploreHome.HomeItem(), "Tipster Podcast", true)));
        HomeListAdapter2 adapter = new HomeListAdapter2(app, items, R.layout.home_list_item);
        RecyclerView list = show(adapter);

        assertRow(list, 0, "Starred Tips", null, R.color.home_item_background);
        assertRow(list, 1, "Tipster Podcast", "\u221a", R.color.home_item_background_selected);

        adapter.updateItems(Arrays.asList(items.get(1)));
        list.layout(0, 0, 720, 1280);
        assertEquals(1, adapter.getItemCount());
        assertRow(list, 0, "Tipster Podcast", "\u221a", R.color.home_item_background_selected);
    }
}
