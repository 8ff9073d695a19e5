/*
 * Drives the forum statistics screen against the stub forum server, which setUp starts before
 * every test. Each test shapes ForumServer.data.statistics, then open() builds the activity and
 * waits for its tasks. The test then reads the card's rows and values, the empty view or the
 * latest toast. A change to the map shows only on the next load, so a test makes it before open()
 * or follows it with a refresh tap.
 */
package app.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.appyet.activity.forum.ForumStatisticsActivity;
import com.betting.tips.prediction.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.Icons;
import app.Touch;
import app.Wait;
import stub.ForumServer;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    @Before
    public void setUp() throws Exception {
        ForumFixture.startServer();
    }

    /**
     * Passes the forum's module id as the ARG_MODULE_ID extra and runs the activity through its
     * full lifecycle with setup(). It waits for queued tasks so the card is filled before any
     * assertion reads it.
     */
    static ForumStatisticsActivity open() {
        Intent intent = new Intent().putExtra("ARG_MODULE_ID", ForumFixture.FORUM);
        ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        Wait.forTasks();
        return activity;
    }

    /**
     * The empty state has the empty view shown and the statistics card gone, not merely invisible.
     */
    static void assertEmpty(ForumStatisticsActivity activity) {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
    }

    @Test
    public void showsTheCountsGroupedAndRefreshReloads() {
        ForumStatisticsActivity activity = open();
        View card = activity.findViewById(R.id.card_statistics_stats);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(Arrays.asList("Statistics"), ForumFixture.texts(card, R.id.card_header_title));
        // Rows and values come in the same order, and values have thousands separators, so the
        // count 1234567 reads 1,234,567.
        assertEquals(Arrays.asList("Threads", "Posts", "Members", "Active members", "Online", "Guests online"), ForumFixture.rows(card));
        assertEquals(Arrays.asList("1,520", "1,234,567", "8,421", "312", "57", "41"), ForumFixture.texts(card, R.id.row_value));

        // A white icon on the theme's dark blue bar.
        assertEquals(Color.WHITE, Icons.tint(activity.findViewById(R.id.menu_refresh)));
        // The change comes after the first load, so it can appear only if the refresh tap fetches
        // again. Online is the fifth row, index 4, and 1000 comes back as 1,000.
        ForumServer.data.statistics.put("total_online", 1000);
        Touch.tap(activity.findViewById(R.id.menu_refresh));
        Wait.forTasks();
        assertEquals("1,000", ForumFixture.texts(card, R.id.row_value).get(4));
    }

    @Test
    public void countsTheServerLeavesOutAreNotShown() {
        // A count the reply lacks drops its whole row rather than showing a blank value: Threads
        // and Guests online go, and the other four keep their order.
        ForumServer.data.statistics.remove("total_threads");
        ForumServer.data.statistics.remove("guest_online");
        View card = open().findViewById(R.id.card_statistics_stats);
        assertEquals(Arrays.asList("Posts", "Members", "Active members", "Online"), ForumFixture.rows(card));
    }

    @Test
    public void noCountsShowsTheEmptyView() {
        // An empty map counts as no data: the empty view shows and, unlike a refusal, no toast
        // appears.
        ForumServer.data.statistics.clear();
        assertEmpty(open());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aRefusalShowsTheServersMessage() {
        // A null map makes the request fail. The screen shows the same empty state and also toasts
        // the refusal's message.
        ForumServer.data.statistics = null;
        assertEmpty(open());
        assertEquals("The board statistics are not available.", ShadowToast.getTextOfLatestToast());
    }
}
