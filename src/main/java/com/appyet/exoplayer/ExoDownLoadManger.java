/*
 * Builds the app's single ExoPlayer download stack. One database provider is shared by the
 * download index and the media cache. The cache lives under files/downloads and never evicts. The
 * download manager fetches over HTTP on a pool of two threads. init must run before getSingle,
 * which returns null until then.
 */
package com.appyet.exoplayer;

import com.appyet.context.ApplicationContext;
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.util.concurrent.Executors;

/**
 * ExoPlayer's download manager for the app's media: downloads kept in a SQLite database, the
 * media in a cache in the app's storage, fetched over HTTP. Made once, when the app starts.
 */
public class ExoDownLoadManger {
    private static ExoDownLoadManger single;

    public final DownloadManager downloadManager;
    private final DownloadTracker downloadTracker;

    private ExoDownLoadManger(ApplicationContext context) {
        StandaloneDatabaseProvider databaseProvider = new StandaloneDatabaseProvider(context);
        // NoOpCacheEvictor never removes content, so downloaded media stays in the cache until its
        // download is removed.
        SimpleCache cache = new SimpleCache(new File(context.getFilesDir(), "downloads"), new NoOpCacheEvictor(), databaseProvider);
        downloadManager = new DownloadManager(context, databaseProvider, cache, new DefaultHttpDataSource.Factory(), Executors.newFixedThreadPool(2));
        // The tracker is built before resumeDownloads, so it is already listening and has loaded
        // the index before any download restarts.
        downloadTracker = new DownloadTracker(context, downloadManager);
        downloadManager.resumeDownloads();
    }

    public static void init(ApplicationContext context) {
        single = new ExoDownLoadManger(context);
    }

    public static ExoDownLoadManger getSingle() {
        return single;
    }

    public DownloadTracker getExoDownloadTracker() {
        return downloadTracker;
    }
}
