/*
 * Runs one media download through the ExoPlayer download tracker against the stub server. The
 * download is queued, paused, resumed once the network is validated, completed and removed, and
 * each step is awaited by polling state(). The item's media URL is the key for the tracker's
 * lookups and for the mediaManager calls. A receiver on the app's download action counts the
 * broadcasts sent along the way.
 */
package com.appyet.exoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;

import com.appyet.context.ApplicationContext;
import com.appyet.data.FeedItem;
import com.betting.tips.prediction.R;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.offline.Download;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.concurrent.atomic.AtomicInteger;

import app.Wait;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    ApplicationContext app;
    DownloadTracker tracker;
    FeedItem item = new FeedItem();
    final AtomicInteger broadcasts = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        StubServer.start(app.getString(R.string.server_url));
        // The tracker comes from the download manager's singleton, which the mediaManager calls
        // below also reach.
        tracker = ExoDownLoadManger.getSingle().getExoDownloadTracker();
        item.setFeedItemId(7L);
        // getMediaUrl(), derived from this link, is the key for every lookup below.
        item.setEnclosureLink(app.getString(R.string.server_url) + "/feeds/episode.wav?3");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.incrementAndGet();
            }
        }, new IntentFilter(app.downloadAction));
    }

    /** Robolectric's network is up but not validated; downloads wait for a validated one. */
    public static void validateNetwork(Context context) {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        // A capability set with INTERNET and VALIDATED, given to the active network so it counts
        // as a working connection.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /**
     * Gives -1 once the tracker has no record for the URL, a value no Download state uses.
     */
    int state() {
        Download download = tracker.getDownload(item.getMediaUrl());
        return download == null ? -1 : download.state;
    }

    @Test
    public void downloadPauseResumeAndRemove() {
        // Until the network is validated the download waits in the queue.
        tracker.download(null, "7", "Episode 3", item.getMediaUrl(), "mp4", new DefaultRenderersFactory(app));
        Wait.until(() -> state() == Download.STATE_QUEUED);
        app.mediaManager.pauseDownload(item);
        Wait.until(() -> state() == Download.STATE_STOPPED);

        validateNetwork(app);
        app.mediaManager.resumeDownload(item);
        Wait.until(() -> state() == Download.STATE_COMPLETED);
        Download download = tracker.getDownloads().get(Uri.parse(item.getMediaUrl()));
        assertEquals("7", download.request.id);
        assertEquals(8044, download.getBytesDownloaded());
        // Only a lower bound on the broadcasts is checked.
        assertTrue(broadcasts.get() >= 3);

        app.mediaManager.removeDownload(item);
        // Removing drops the record, so state() falls back to -1 and getDownload returns null.
        Wait.until(() -> state() == -1);
        assertNull(tracker.getDownload(item.getMediaUrl()));
    }
}
