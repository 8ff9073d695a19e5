/*
 * Runs the sync manager against the stub server and checks what it stores and how many broadcasts
 * it sends on the app's download action. titles() reads up to 100 stored items. A second full sync
 * adds no duplicates yet broadcasts once more. A feed whose link is broken does not keep the
 * others from being stored.
 */
package com.appyet.manager;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.appyet.context.ApplicationContext;
import com.appyet.data.FeedItem;
import com.betting.tips.prediction.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.Wait;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {
    ApplicationContext app;
    final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        StubServer.start(app.getString(R.string.server_url));
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(app.downloadAction));
    }

    List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (FeedItem item : app.database.getAllFeedItems(100, 0)) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    @Test
    public void syncStoresEachNewItemOnceAndTellsTheList() {
        app.syncManager.syncAll(true);
        // syncAll counts as an active sync as soon as it is called, before its tasks run. The
        // count is back to 0 once they finish.
        assertEquals(1, app.getActiveSyncCount());
        Wait.forTasks();
        assertEquals(0, app.getActiveSyncCount());
        assertEquals(10, titles().size());
        assertEquals(1, broadcasts.size());

        FeedItem derby = app.database.searchFeedItems("Derby", 10, 0).get(0);
        assertEquals("The hosts are unbeaten in eight at home.", derby.getSnippet());
        // The stored thumbnail is a full URL under the server's /feeds path.
        assertEquals(app.getString(R.string.server_url) + "/feeds/images/t1.png", derby.getThumbnail());

        app.syncManager.syncAll(true);
        Wait.forTasks();
        assertEquals(10, titles().size());
        assertEquals(2, broadcasts.size());
    }

    @Test
    public void aFeedThatFailsLeavesTheOthersSynced() {
        // Appending .gone to feed 2's stored link makes its fetch fail. Items from the module's
        // other feeds are still stored, and one broadcast is still sent.
        app.database.getWritableDatabase().execSQL("UPDATE Feed SET Link = Link || '.gone' WHERE FeedId = 2");
        app.syncManager.syncModule(2L, true);
        Wait.forTasks();
        assertEquals(List.of("Full time: 2-1 in the late game", "Full time: 0-0 at the coast"), titles());
        assertEquals(1, broadcasts.size());
    }
}
