/*
 * Holds the feed lookups shared by the app's lists and runs the item queries of FeedQuery modules.
 * The public tables are filled by code outside this class. queryFeedItems joins the metadata's SQL
 * entries to the metadata modules through the module id, then matches the module by guid.
 */
package com.appyet.manager;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Feed;
import com.appyet.data.FeedItem;
import com.appyet.data.Module;
import com.appyet.metadata.MetadataModule;
import com.appyet.metadata.MetadataModuleFeed;
import com.appyet.metadata.MetadataModuleFeedSql;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The feeds the open list works with, by id, with their metadata; and the FeedQuery modules'
 * item queries.
 */
public class FeedRegistry {
    /**
     * Null until assigned; no constructor here sets it.
     */
    public List<Feed> feeds;
    public Hashtable<Long, Feed> feedsById = new Hashtable<>();
    public Hashtable<Long, MetadataModuleFeed> metadataFeeds = new Hashtable<>();

    private final ApplicationContext context;

    public FeedRegistry(ApplicationContext context) {
        this.context = context;
    }

    /**
     * The items that the metadata's SQL for this FeedQuery module selects.
     */
    public List<FeedItem> queryFeedItems(Module module, long limit, long offset) {
        // The first SQL entry whose metadata module has the given module's guid wins. With no
        // match, for example a guid the metadata does not list, the result is an empty list.
        for (MetadataModuleFeedSql moduleFeedSql : context.metadata.MetadataModuleFeedSqls) {
            for (MetadataModule metadataModule : context.metadata.MetadataModules) {
                if (metadataModule.Id == moduleFeedSql.ModuleId && metadataModule.Guid.equals(module.getGuid())) {
                    return context.database.getFeedItemsByQuery(moduleFeedSql.Query, limit, offset);
                }
            }
        }
        return new ArrayList<>();
    }
}
