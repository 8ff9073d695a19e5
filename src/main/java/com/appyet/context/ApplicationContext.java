package com.appyet.context;

import android.app.Application;
import android.view.View;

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

import app.model.forum.ForumState;
import app.settings.FeedSettings;

/**
 * The application: holds the parts of the app that the screens reach through it.
 */
public class ApplicationContext extends Application {
    public Metadata metadata;
    public DatabaseHelper database;

    /** One settings object under the three names the screens use. */
    public SettingsManager settings;
    public SettingsManager preferences;
    public SettingsManager layoutSettings;

    /** One theme object under the three names the screens use. */
    public ThemeManager themeManager;
    public ThemeManager themeSettings;
    public ThemeManager themeHelper;

    public FeedRegistry feedRegistry;
    public SyncManager syncManager;
    public MediaManager mediaManager;
    /** The broadcast sent when feeds were synced or downloads changed. */
    public String downloadAction;

    public ForumManager forumManager;
    public ForumState forumState;

    @Override
    public void onCreate() {
        super.onCreate();
        NativeLoader.initIfUninitialized(new SystemDelegate());
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build();
        Fresco.initialize(this, config, null, false);

        metadata = loadMetadata();
        settings = preferences = layoutSettings = new SettingsManager(this, metadata.MetadataTheme.Theme);
        themeManager = themeSettings = themeHelper = new ThemeManager(metadata.MetadataTheme, settings);
        database = new DatabaseHelper(this, metadata, settings);
        forumManager = new ForumManager(this);
        forumState = new ForumState();
        feedRegistry = new FeedRegistry(this);
        syncManager = new SyncManager(this);
        downloadAction = getPackageName() + ".DOWNLOAD";
        mediaManager = new MediaManager();
        ExoDownLoadManger.init(this);
    }

    public int getActiveSyncCount() {
        return syncManager.activeSyncCount.get();
    }

    /**
     * The images that stand for a feed: its icon, then its channel image.
     */
    public ArrayList<String> getFeedImageUris(Module module, Feed feed, FeedSettings.ThumbnailSize size) {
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
        try (Scanner in = new Scanner(getAssets().open("metadata.json"), "UTF-8")) {
            String json = in.useDelimiter("\\A").next().replace("{server}", getString(R.string.server_url));
            return new Gson().fromJson(json, Metadata.class);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public boolean isRtl() {
        return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
