/*
 * Mirrors the ExoPlayer download manager's downloads in a map keyed by media Uri. The constructor
 * registers as listener, then loads every stored download from the download index, and the two
 * listener callbacks keep the map current and broadcast each change. Lookups by URL string parse
 * the string into a Uri, so callers must pass the same URL text the download was requested with.
 * The map is a ConcurrentHashMap, so readers on other threads see updates without extra locking.
 */
package com.appyet.exoplayer;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentManager;

import com.appyet.context.ApplicationContext;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadCursor;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.util.ErrorLogger;

/**
 * Keeps the download manager's downloads by media Uri, up to date from its listener, and sends
 * ApplicationContext.downloadAction on every change.
 */
public class DownloadTracker implements DownloadManager.Listener {
    private final ApplicationContext context;
    private final DownloadManager downloadManager;
    /**
     * Keyed by the request Uri, so a later download of the same Uri replaces the earlier entry.
     */
    private final Map<Uri, Download> downloads = new ConcurrentHashMap<>();

    DownloadTracker(ApplicationContext context, DownloadManager downloadManager) {
        this.context = context;
        this.downloadManager = downloadManager;
        // Registered before the index is read, so changes made while the index is loading still
        // reach the map; if a callback and the load put the same Uri, the last write wins.
        downloadManager.addListener(this);
        try (DownloadCursor cursor = downloadManager.getDownloadIndex().getDownloads()) {
            while (cursor.moveToNext()) {
                Download download = cursor.getDownload();
                downloads.put(download.request.uri, download);
            }
        } catch (IOException ex) {
            ErrorLogger.log(ex);
        }
    }

    public Download getDownload(String url) {
        return downloads.get(Uri.parse(url));
    }

    /**
     * The live map itself, not a copy: callers see later changes and can also modify it.
     */
    public Map<Uri, Download> getDownloads() {
        return downloads;
    }

    /**
     * Downloads the media at url as a whole (progressive media: no tracks to choose); the
     * download's id is the given one, and its data the title.
     */
    public void download(FragmentManager fragmentManager, String id, String title, String url, String extension, RenderersFactory renderersFactory) {
        // The id is what setStopReason and removeDownload later use to name this download; the
        // title is stored as the request's data, encoded as UTF-8 bytes.
        downloadManager.addDownload(new DownloadRequest.Builder(id, Uri.parse(url)).setData(Util.getUtf8Bytes(title)).build());
    }

    @Override
    public void onDownloadChanged(DownloadManager manager, Download download, Exception finalException) {
        downloads.put(download.request.uri, download);
        // Receivers of downloadAction hear about every change and every removal.
        context.sendBroadcast(new Intent(context.downloadAction));
    }

    @Override
    public void onDownloadRemoved(DownloadManager manager, Download download) {
        downloads.remove(download.request.uri);
        context.sendBroadcast(new Intent(context.downloadAction));
    }
}
