package com.appyet.metadata;

/**
 * App-wide switches read from the metadata; any key the file omits stays false, the primitive
 * default.
 */
public class MetadataSetting {
    public boolean IsAllowDelete;
    public boolean IsAllowHideRead;
    public boolean IsAllowSwitchLayout;
    public boolean IsAllowPodcastDownload;
    public boolean IsAutoPlayGif;
}
