/*
 * One module's record, identified by Id, which MetadataModuleFeed and MetadataModuleFeedSql point
 * back to through their ModuleId.
 */
package com.appyet.metadata;

public class MetadataModule {
    public long Id;
    public String Guid;
    public String Name;
    /** Feed, FeedQuery, FeedGroup, Media or Forum. */
    public String Type;
    public String Layout;
    public String JsonData;
}
