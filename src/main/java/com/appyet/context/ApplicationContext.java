/*
 * Sets up, when the process starts, the image pipeline and then the objects that screens reach
 * through its public fields. The order in onCreate matters: settings, theme and database are built
 * from the metadata, and theme and database also take the settings. Besides these, it holds state
 * shared across screens, such as a recycled-view pool, ad managers, the toolbar mode and the item
 * being played.
 */
package com.appyet.context;

import android.app.Application;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.data.DatabaseHelper;
import com.appyet.data.Feed;
import com.appyet.data.Module;
import com.appyet.exoplayer.ExoDownLoadManger;
import com.appyet.manager.FeedRegistry;
import com.appyet.manager.ForumManager;
import com.appyet.manager.MediaManager;
import com.appyet.manager.SettingsManager;
import com.appyet.manager.SyncManager;
import com.appyet.manager.ThemeManager;
import com.appyet.metadata.Metadata;
import com.betting.tips.prediction.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.nativeloader.NativeLoader;
import com.facebook.soloader.nativeloader.SystemDelegate;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;

import app.ads.AdManager;
import app.analytics.Analytics;
import app.model.forum.ForumState;
import app.settings.FeedSettings;

/**
 * The application: holds the parts of the app that the screens reach through it.
 */
public class ApplicationContext extends Application {
    public Metadata metadata;
    public DatabaseHelper database;

    public SettingsManager settings;
    public ThemeManager themeManager;

    public FeedRegistry feedRegistry;
    public SyncManager syncManager;
    public MediaManager mediaManager;
    /**
     * One pool is shared by all lists, so row views of the same type can be reused across screens
     * instead of each list keeping its own.
     */
    public final RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();

    public Analytics analytics;

    /** No purchases in this app: ads are shown. */
    public boolean isAdFree;
    public final AdManager listAdManager = new AdManager();
    public final AdManager magazineAdManager = new AdManager();
    public final AdManager adPositionListAdManager = new AdManager();
    public final AdManager adPositionMagazineAdManager = new AdManager();

    /** 2: the feed lists' header is 48dp high; otherwise 56dp. */
    public int toolbarMode;
    /** The item the player plays and its state (1: playing); the player is not part of this code. */
    public Long playingFeedItemId;
    public int playState;
    /** The broadcast sent when feeds were synced or downloads changed. */
    public String downloadAction;

    public ForumManager forumManager;
    public ForumState forumState;

    @Override
    public void onCreate() {
        super.onCreate();
        // The native loader is set up before Fresco.initialize, and the pipeline runs with native
        // code disabled and buffer memory chunks.
        NativeLoader.initIfUninitialized(new SystemDelegate());
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build();
        Fresco.initialize(this, config, null, false);

        // Must come first, because SettingsManager, ThemeManager and DatabaseHelper are all built
        // from parts of it.
        metadata = loadMetadata();
        settings = new SettingsManager(this, metadata.MetadataTheme.Theme);
        themeManager = new ThemeManager(this, metadata.MetadataTheme, settings);
        analytics = new Analytics();
        database = new DatabaseHelper(this, metadata, settings);
        forumManager = new ForumManager(this);
        forumState = new ForumState();
        feedRegistry = new FeedRegistry(this);
        syncManager = new SyncManager(this);
        // Derived from the package name, so a package a.b gives a.b.DOWNLOAD.
        downloadAction = getPackageName() + ".DOWNLOAD";
        mediaManager = new MediaManager();
        ExoDownLoadManger.init(this);
    }

    public void clearMemoryCache() {
        Fresco.getImagePipeline().clearMemoryCaches();
    }

    public int getActiveSyncCount() {
        return syncManager.activeSyncCount.get();
    }

    /**
     * The images that stand for a feed: its icon, then its channel image.
     */
    public ArrayList<String> getFeedImageUris(Module module, Feed feed, FeedSettings.ThumbnailSize size) {
        // Example: a feed with a favicon but no image link gives a one-element list. With neither,
        // the result is null rather than an empty list, so callers must check for null.
        ArrayList<String> uris = new ArrayList<>();
        if (feed.getFavIcon() != null) {
            uris.add(feed.getFavIcon());
        }
        if (feed.getImageLink() != null) {
            uris.add(feed.getImageLink());
        }
        return uris.isEmpty() ? null : uris;
    }

    /**
     * Reads assets/metadata.json; "{server}" in it stands for the address of the app's server.
     */
    public Metadata loadMetadata() {
        // The \\A delimiter matches only at the start of input, so next() returns the whole file
        // as one token; an empty file makes next() throw NoSuchElementException. The placeholder
        // is replaced before parsing, so every Metadata field sees the resolved address.
        try (Scanner in = new Scanner(getAssets().open("metadata.json"), "UTF-8")) {
            String json = in.useDelimiter("\\A").next().replace("{server}", getString(R.string.server_url));
            return new Gson().fromJson(json, Metadata.class);
        } catch (IOException ex) {
            // A missing or unreadable file becomes an unchecked exception, so onCreate fails and
            // the app cannot start without its metadata.
            throw new IllegalStateException(ex);
        }
    }

    public boolean isRtl() {
        // Reads the current configuration each time, so the answer follows a change of locale
        // rather than being fixed at start.
        return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
