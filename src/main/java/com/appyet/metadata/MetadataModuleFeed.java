package com.appyet.metadata;

/**
 * One feed of a module: ModuleId ties it to a MetadataModule's Id, and the boolean flags default
 * to false when the file leaves them out.
 */
public class MetadataModuleFeed {
    public long Id;
    public String Guid;
    public long ModuleId;
    public String Title;
    public String Link;
    /** RSS, ATOM or RDF. */
    public String FeedType;
    public String FavIcon;
    public boolean IsModuleImageDefault;
    public boolean IsShowPublisher;
    public boolean IsShowPubDate;
    public boolean IsAllowDelete;
}
