/*
 * Ties a module, by ModuleId, to its query text; plain data with no logic of its own.
 */
package com.appyet.metadata;

/**
 * The SQL of a FeedQuery module: a SELECT of FeedItemIds.
 */
public class MetadataModuleFeedSql {
    public long ModuleId;
    public String Query;
}
