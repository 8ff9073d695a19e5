/*
 * Pauses, resumes and removes a feed item's media download through the shared download manager.
 * The download is found in the tracker by the item's media URL, and an item with no tracked
 * download is ignored. ExoDownLoadManger.init must have run before any of these methods.
 */
package com.appyet.manager;

import com.appyet.data.FeedItem;
import com.appyet.exoplayer.ExoDownLoadManger;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;

/**
 * Acts on an item's media download, and keeps whether the player bar is shown (the player itself
 * is not part of this code).
 */
public class MediaManager {
    /** The stop reason of a download the user paused. */
    public static final int STOP_REASON_PAUSED = 1;

    /**
     * Starts true; only hidePlayer and showPlayer change it.
     */
    public boolean isPlayerShown = true;

    private static DownloadManager downloadManager() {
        return ExoDownLoadManger.getSingle().downloadManager;
    }

    /** The id of the item's download, or null when it has none. */
    private static String downloadId(FeedItem feedItem) {
        Download download = ExoDownLoadManger.getSingle().getExoDownloadTracker().getDownload(feedItem.getMediaUrl());
        return download == null ? null : download.request.id;
    }

    public void pauseDownload(FeedItem feedItem) {
        String id = downloadId(feedItem);
        if (id != null) {
            // A non-zero stop reason keeps the download stopped until it is set back to
            // STOP_REASON_NONE, which is what resumeDownload does.
            downloadManager().setStopReason(id, STOP_REASON_PAUSED);
        }
    }

    public void resumeDownload(FeedItem feedItem) {
        String id = downloadId(feedItem);
        if (id != null) {
            downloadManager().setStopReason(id, Download.STOP_REASON_NONE);
        }
    }

    public void removeDownload(FeedItem feedItem) {
        String id = downloadId(feedItem);
        if (id != null) {
            downloadManager().removeDownload(id);
        }
    }

    public void hidePlayer() {
        isPlayerShown = false;
    }

    public void showPlayer() {
        isPlayerShown = true;
    }
}
