/*
 * Runs the whole main activity under Robolectric at a 640dp screen height and reads the home list
 * as it is drawn. shownTitles and homeRow idle the main looper first, so posted list updates land
 * before any view is read. homeRow also scrolls its row into view, because only laid-out rows have
 * holders. The tests cover the header and search rows, the search box's filter and clear tap, and
 * the return from a module with its badge and bar title.
 */
package com.appyet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.view.ClearableEditText;
import com.betting.tips.prediction.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.Touch;
import app.Wait;
import app.feed.list.FeedItemListFragment;
import app.home.list.HomeListAdapter;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp")
public class MainActivityTest {
    /**
     * The module titles in home-list order; the adapter holds two more items ahead of them.
     */
    static final List<String> ALL = Arrays.asList("Match Tips", "League News", "Starred Tips", "Tipster Podcast", "Tipsters Forum", "Downloads");

    /**
     * Only attached rows with a title view count, so a comparison with ALL holds only while every
     * module row fits on screen.
     */
    static List<String> shownTitles(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.home_item_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** The home list's row of the module with the title, scrolled into sight. */
    public static View homeRow(MainActivity activity, String title) {
        // Searches the adapter's items, not the attached views, so an off-screen row is still
        // found. Scrolling and then idling lays it out before its holder is asked for.
        for (int i = 0; i < activity.homeSection.adapter.getItemCount(); i++) {
            if (title.equals(activity.homeSection.adapter.getItem(i).title)) {
                activity.homeList.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                return activity.homeList.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        // Thrown instead of returning null, so a missing module fails the test with its title.
        throw new AssertionError("no home module " + title);
    }

    static String badge(View row) {
        TextView badge = (TextView) ((ViewGroup) row.findViewById(R.id.home_item_thumb_wrap)).getChildAt(1);
        // The badge is the second child of the thumbnail wrap and reads as null while hidden.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }

    @Test
    public void backOnTheHomeListShowsTheAppsNameAndTheBadgesOfASyncAndAModuleItsName() throws Exception {
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // Opening Match Tips and refreshing it fetch from this server.
        StubServer.start(app.getString(R.string.server_url));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(badge(homeRow(activity, "Match Tips")));

        Touch.tap(homeRow(activity, "Match Tips"));
        Wait.forTasks();
        ((FeedItemListFragment) activity.getSupportFragmentManager().findFragmentByTag("ContentFrameFragment")).onRefresh();
        Wait.forTasks();
        activity.getOnBackPressedDispatcher().onBackPressed();
        // idleFor moves the looper's clock a second ahead, so delayed work after the back press
        // runs too, not just what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("3", badge(homeRow(activity, "Match Tips")));
        // Back on the home list the bar title is the app's name again; opening another module puts
        // its name there.
        assertEquals(app.getString(R.string.app_name), activity.getSupportActionBar().getTitle());

        Touch.tap(homeRow(activity, "Tipsters Forum"));
        Wait.forTasks();
        assertEquals("Tipsters Forum", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void homeListShowsTheModulesUnderHeaderAndSearchRows() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.home_list);
        HomeListAdapter adapter = (HomeListAdapter) list.getAdapter();

        assertEquals(ALL, shownTitles(list));
        assertEquals("_HEADER", adapter.getItem(0).type);
        assertEquals("_SEARCH", adapter.getItem(1).type);
        // getItemCount includes the header and search rows, hence ALL.size() + 2.
        assertEquals(ALL.size() + 2, adapter.getItemCount());
    }

    @Test
    public void searchKeepsMatchingModulesAndClearingShowsAll() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.home_list);
        shadowOf(Looper.getMainLooper()).idle();
        ClearableEditText box = activity.findViewById(R.id.search_edittext);

        // Upper case and surrounding spaces still match League News, so the filter trims and
        // ignores case.
        box.setText("  NEWS ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList("League News"), shownTitles(list));

        // A tap one pixel left of the right padding's edge, at half height, hits the clear icon.
        // Clearing empties the box and shows every module without a search action.
        Touch.tap(box, box.getWidth() - box.getPaddingRight() - 1, box.getHeight() / 2f);
        assertEquals("", box.getText().toString());
        assertEquals(ALL, shownTitles(list));

        box.setText("Forum");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList("Tipsters Forum"), shownTitles(list));
        // A query of only spaces counts as empty and shows all modules again.
        box.setText("   ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(ALL, shownTitles(list));
    }
}
