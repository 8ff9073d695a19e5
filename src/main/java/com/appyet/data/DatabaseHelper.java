/*
 * Keeps modules, feeds and feed items in one SQLite file at schema version 1. onCreate builds the
 * three tables and copies in the metadata's modules and feeds with their own ids, so database ids
 * match metadata ids. Parsed items enter through addFeedItems, where the UNIQUE (FeedId, Guid) key
 * drops repeats. Every item list goes through queryFeedItems, which adds the deleted and hide-read
 * filters, the chosen sort and paging, and then readFeedItems builds the objects. Flags change
 * through updateItems; deleting only sets IsDeleted, while cleanUp removes rows for good.
 */
package com.appyet.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.appyet.manager.SettingsManager;
import com.appyet.metadata.Metadata;
import com.appyet.metadata.MetadataModule;
import com.appyet.metadata.MetadataModuleFeed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.feed.data.FeedGroupData;

/**
 * The app's SQLite database: modules, their feeds and the feeds' items. On first start it is
 * filled from the metadata. Item lists leave out deleted items, leave out read ones while the
 * settings hide them, and follow the settings' sort order.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String NAME = "app.db";

    /** The orders of R.array.sortarticleby_entries. */
    static final String[] SORT_ORDERS = {"PubDate DESC", "PubDate ASC", "Title COLLATE NOCASE ASC"};

    private final Metadata metadata;
    private final SettingsManager settings;

    public DatabaseHelper(Context context, Metadata metadata, SettingsManager settings) {
        // The file is created, and onCreate runs, on the first getReadableDatabase or
        // getWritableDatabase call, not here.
        super(context, NAME, null, 1);
        this.metadata = metadata;
        this.settings = settings;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ModuleId and FeedId are not autoincrement; they take the metadata's ids, so
        // Feed.ModuleId points at Module.ModuleId.
        db.execSQL("CREATE TABLE Module (ModuleId INTEGER PRIMARY KEY, Guid TEXT, Name TEXT, Type TEXT, Layout TEXT, JsonData TEXT)");
        db.execSQL("CREATE TABLE Feed (FeedId INTEGER PRIMARY KEY, ModuleId INTEGER, Guid TEXT, Title TEXT, Link TEXT, FeedType TEXT, FavIcon TEXT,"
                + " IsModuleImageDefault INTEGER, IsShowPublisher INTEGER, IsShowPubDate INTEGER, IsSubscribed INTEGER DEFAULT 1)");
        // UNIQUE (FeedId, Guid) is what lets addFeedItems skip an item its feed already holds; the
        // same Guid under two feeds is stored twice. Flags start at 0 and hold 0 or 1.
        db.execSQL("CREATE TABLE FeedItem (FeedItemId INTEGER PRIMARY KEY AUTOINCREMENT, FeedId INTEGER, Guid TEXT, Title TEXT, Link TEXT, PubDate INTEGER,"
                + " Snippet TEXT, Thumbnail TEXT, Thumbnail1 TEXT, Thumbnail2 TEXT, EnclosureLink TEXT, EnclosureType TEXT, EnclosureDuration INTEGER,"
                + " EnclosureCurrentPosition INTEGER, IsRead INTEGER DEFAULT 0, IsStar INTEGER DEFAULT 0, IsDeleted INTEGER DEFAULT 0, UNIQUE (FeedId, Guid))");
        // SQLiteOpenHelper runs onCreate inside a transaction, so the tables and the seeded rows
        // are created together or not at all.
        for (MetadataModule m : metadata.MetadataModules) {
            ContentValues values = new ContentValues();
            values.put("ModuleId", m.Id);
            values.put("Guid", m.Guid);
            values.put("Name", m.Name);
            values.put("Type", m.Type);
            values.put("Layout", m.Layout);
            values.put("JsonData", m.JsonData);
            db.insert("Module", null, values);
        }
        for (MetadataModuleFeed f : metadata.MetadataModuleFeeds) {
            ContentValues values = new ContentValues();
            values.put("FeedId", f.Id);
            values.put("ModuleId", f.ModuleId);
            values.put("Guid", f.Guid);
            values.put("Title", f.Title);
            values.put("Link", f.Link);
            values.put("FeedType", f.FeedType);
            values.put("FavIcon", f.FavIcon);
            values.put("IsModuleImageDefault", f.IsModuleImageDefault);
            values.put("IsShowPublisher", f.IsShowPublisher);
            values.put("IsShowPubDate", f.IsShowPubDate);
            db.insert("Feed", null, values);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<Module> getModules() {
        return queryModules(null, null);
    }

    public Module getModule(long moduleId) {
        List<Module> modules = queryModules("ModuleId = ?", new String[]{String.valueOf(moduleId)});
        // Returns null when no module has the id.
        return modules.isEmpty() ? null : modules.get(0);
    }

    private List<Module> queryModules(String where, String[] args) {
        List<Module> modules = new ArrayList<>();
        // try-with-resources closes the cursor even when getColumnIndexOrThrow throws on a missing
        // column.
        try (Cursor c = getReadableDatabase().query("Module", null, where, args, null, null, "ModuleId")) {
            while (c.moveToNext()) {
                Module m = new Module();
                m.setModuleId(c.getLong(c.getColumnIndexOrThrow("ModuleId")));
                m.setGuid(c.getString(c.getColumnIndexOrThrow("Guid")));
                m.setName(c.getString(c.getColumnIndexOrThrow("Name")));
                m.setType(c.getString(c.getColumnIndexOrThrow("Type")));
                m.setLayout(c.getString(c.getColumnIndexOrThrow("Layout")));
                m.setJsonData(c.getString(c.getColumnIndexOrThrow("JsonData")));
                modules.add(m);
            }
        }
        return modules;
    }

    /** Keeps the layout the user picked for the module. */
    public void updateModuleLayout(Long moduleId, String layout) {
        ContentValues v = new ContentValues();
        v.put("Layout", layout);
        getWritableDatabase().update("Module", v, "ModuleId = ?", new String[]{String.valueOf(moduleId)});
    }

    /** How many items of the module's feeds are unread (deleted ones left out). */
    public int getUnreadCount(long moduleId) {
        // COUNT(*) always yields exactly one row, so moveToFirst is not checked. Unlike the item
        // lists, this count ignores the hide-read setting.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM FeedItem WHERE IsRead = 0 AND IsDeleted = 0"
                + " AND FeedId IN (SELECT FeedId FROM Feed WHERE ModuleId = ?)", new String[]{String.valueOf(moduleId)})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    public List<Feed> getFeeds() {
        return queryFeeds(null, null);
    }

    /** The subscribed feeds of a module, or of all modules when moduleId is null. */
    public List<Feed> getSubscribedFeeds(Long moduleId) {
        // IsSubscribed defaults to 1 for every seeded feed, so this returns every feed until
        // setModuleSubscribed clears some.
        return moduleId == null ? queryFeeds("IsSubscribed = 1", null)
                : queryFeeds("IsSubscribed = 1 AND ModuleId = ?", new String[]{String.valueOf(moduleId)});
    }

    private List<Feed> queryFeeds(String where, String[] args) {
        List<Feed> feeds = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("Feed", null, where, args, null, null, "FeedId")) {
            while (c.moveToNext()) {
                Feed f = new Feed();
                f.setFeedId(c.getLong(c.getColumnIndexOrThrow("FeedId")));
                f.setModuleId(c.getLong(c.getColumnIndexOrThrow("ModuleId")));
                f.setGuid(c.getString(c.getColumnIndexOrThrow("Guid")));
                f.setTitle(c.getString(c.getColumnIndexOrThrow("Title")));
                f.setLink(c.getString(c.getColumnIndexOrThrow("Link")));
                // valueOf needs the stored text to be exactly RSS, ATOM or RDF. Any other text
                // throws IllegalArgumentException, and null throws NullPointerException.
                f.setFeedType(Feed.FeedTypeEnum.valueOf(c.getString(c.getColumnIndexOrThrow("FeedType"))));
                f.setFavIcon(c.getString(c.getColumnIndexOrThrow("FavIcon")));
                f.setIsModuleImageDefault(c.getInt(c.getColumnIndexOrThrow("IsModuleImageDefault")) == 1);
                f.setIsShowPublisher(c.getInt(c.getColumnIndexOrThrow("IsShowPublisher")) == 1);
                f.setIsShowPubDate(c.getInt(c.getColumnIndexOrThrow("IsShowPubDate")) == 1);
                feeds.add(f);
            }
        }
        return feeds;
    }

    /**
     * Stores the items that their feed has not stored before (by Guid) and gives them their ids.
     * Returns how many were new.
     */
    public int addFeedItems(List<FeedItem> items) {
        int added = 0;
        SQLiteDatabase db = getWritableDatabase();
        // One transaction covers the whole batch: if an insert throws, none of the batch is
        // committed.
        db.beginTransaction();
        try {
            for (FeedItem item : items) {
                ContentValues v = new ContentValues();
                // Every item must carry a Feed with its id; a null getFeed() throws here.
                v.put("FeedId", item.getFeed().getFeedId());
                v.put("Guid", item.getGuid());
                v.put("Title", item.getTitle());
                v.put("Link", item.getLink());
                // PubDate is stored as epoch milliseconds, or NULL without a date; readFeedItems
                // turns it back into a Date.
                v.put("PubDate", item.getPubDate() == null ? null : item.getPubDate().getTime());
                v.put("Snippet", item.getSnippet());
                v.put("Thumbnail", item.getThumbnail());
                v.put("Thumbnail1", item.getThumbnail1());
                v.put("Thumbnail2", item.getThumbnail2());
                v.put("EnclosureLink", item.getEnclosureLink());
                v.put("EnclosureType", item.getEnclosureType());
                v.put("EnclosureDuration", item.getEnclosureDuration());
                // CONFLICT_IGNORE makes a repeated (FeedId, Guid) return -1 instead of failing, so
                // only new items get an id and are counted. Example: 10 parsed items of which 7
                // are already stored return 3, and only those 3 objects get setFeedItemId.
                long id = db.insertWithOnConflict("FeedItem", null, v, SQLiteDatabase.CONFLICT_IGNORE);
                if (id != -1) {
                    item.setFeedItemId(id);
                    added++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return added;
    }

    private List<FeedItem> queryFeedItems(String where, List<String> args, long limit, long offset) {
        // With hide-read on and sort 0 this gives: WHERE IsDeleted = 0 AND IsRead = 0 AND (cond)
        // ORDER BY PubDate DESC, FeedItemId DESC LIMIT ? OFFSET ?. The parentheses keep an OR
        // inside cond from escaping the filters. FeedItemId DESC fixes the order of equal dates,
        // so pages do not overlap.
        String sql = "SELECT * FROM FeedItem WHERE IsDeleted = 0" + (settings.isHideRead() ? " AND IsRead = 0" : "")
                + (where == null ? "" : " AND (" + where + ")")
                + " ORDER BY " + SORT_ORDERS[settings.getArticleSortOrder()] + ", FeedItemId DESC LIMIT ? OFFSET ?";
        // The args are copied because callers may pass a fixed-size Arrays.asList. The limit and
        // offset go last to match their placeholders: getModuleFeedItems(5, 20, 40) binds 5, 20,
        // 40, the third page of 20.
        List<String> all = new ArrayList<>(args);
        all.add(String.valueOf(limit));
        all.add(String.valueOf(offset));
        return readFeedItems(getReadableDatabase().rawQuery(sql, all.toArray(new String[0])));
    }

    /**
     * Closes the cursor itself, so callers pass a fresh rawQuery straight in. Each item's Feed
     * holds only its FeedId.
     */
    private static List<FeedItem> readFeedItems(Cursor c) {
        List<FeedItem> items = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                FeedItem item = new FeedItem();
                item.setFeedItemId(c.getLong(c.getColumnIndexOrThrow("FeedItemId")));
                Feed feed = new Feed();
                feed.setFeedId(c.getLong(c.getColumnIndexOrThrow("FeedId")));
                item.setFeed(feed);
                item.setGuid(c.getString(c.getColumnIndexOrThrow("Guid")));
                item.setTitle(c.getString(c.getColumnIndexOrThrow("Title")));
                item.setLink(c.getString(c.getColumnIndexOrThrow("Link")));
                int pubDate = c.getColumnIndexOrThrow("PubDate");
                item.setPubDate(c.isNull(pubDate) ? null : new Date(c.getLong(pubDate)));
                item.setSnippet(c.getString(c.getColumnIndexOrThrow("Snippet")));
                item.setThumbnail(c.getString(c.getColumnIndexOrThrow("Thumbnail")));
                item.setThumbnail1(c.getString(c.getColumnIndexOrThrow("Thumbnail1")));
                item.setThumbnail2(c.getString(c.getColumnIndexOrThrow("Thumbnail2")));
                item.setEnclosureLink(c.getString(c.getColumnIndexOrThrow("EnclosureLink")));
                item.setEnclosureType(c.getString(c.getColumnIndexOrThrow("EnclosureType")));
                item.setEnclosureDuration(integer(c, "EnclosureDuration"));
                item.setEnclosureCurrentPosition(integer(c, "EnclosureCurrentPosition"));
                item.setIsRead(c.getInt(c.getColumnIndexOrThrow("IsRead")) == 1);
                item.setIsStar(c.getInt(c.getColumnIndexOrThrow("IsStar")) == 1);
                item.setIsDeleted(c.getInt(c.getColumnIndexOrThrow("IsDeleted")) == 1);
                items.add(item);
            }
        } finally {
            c.close();
        }
        return items;
    }

    /**
     * Keeps SQL NULL as null, which getInt alone would not tell apart from a number.
     */
    private static Integer integer(Cursor c, String column) {
        int index = c.getColumnIndexOrThrow(column);
        return c.isNull(index) ? null : c.getInt(index);
    }

    /**
     * placeholders(3) gives "?, ?, ?"; the count must equal the number of values bound.
     */
    private static String placeholders(int count) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < count; i++) {
            s.append(i == 0 ? "?" : ", ?");
        }
        return s.toString();
    }

    /**
     * FeedItems become their ids and other values their text, and nulls are dropped, so the result
     * can be shorter than the input. markItemsRead and deleteFeedItems size their placeholders
     * from this result.
     */
    private static List<String> ids(List<?> values) {
        List<String> ids = new ArrayList<>();
        for (Object value : values) {
            if (value instanceof FeedItem) {
                ids.add(String.valueOf(((FeedItem) value).getFeedItemId()));
            } else if (value != null) {
                ids.add(String.valueOf(value));
            }
        }
        return ids;
    }

    public List<FeedItem> getAllFeedItems(long limit, long offset) {
        return queryFeedItems(null, new ArrayList<>(), limit, offset);
    }

    public List<FeedItem> getModuleFeedItems(Long moduleId, long limit, long offset) {
        // The module id passes through ids so it is bound as a parameter.
        return queryFeedItems("FeedId IN (SELECT FeedId FROM Feed WHERE ModuleId = ?)", ids(Collections.singletonList(moduleId)), limit, offset);
    }

    public List<FeedItem> getFeedGroupItems(FeedGroupData data, long limit, long offset) {
        return queryFeedItems("FeedId IN (" + placeholders(data.feedIds.size()) + ")", ids(data.feedIds), limit, offset);
    }

    public List<FeedItem> searchFeedItems(String term, long limit, long offset) {
        // The term is bound, not spliced in, and wrapped in % on both sides, so "goal" matches a
        // title with "Goalkeeper"; SQLite's LIKE ignores ASCII case.
        String like = "%" + term + "%";
        return queryFeedItems("Title LIKE ? OR Snippet LIKE ?", Arrays.asList(like, like), limit, offset);
    }

    /** The items that match the given SQL condition and have one of the given ids. */
    public List<FeedItem> getFeedItemsWhere(String where, List<Long> feedItemIds, long limit, long offset) {
        // The where text is inserted as given, so it must be a valid condition on FeedItem
        // columns; rows still pass the deleted and hide-read filters.
        return queryFeedItems("(" + where + ") AND FeedItemId IN (" + placeholders(feedItemIds.size()) + ")", ids(feedItemIds), limit, offset);
    }

    /** The items whose ids a FeedQuery module's SQL selects. */
    public List<FeedItem> getFeedItemsByQuery(String query, long limit, long offset) {
        // The module's query runs as a subquery and must select one column of FeedItemIds;
        // filters, sort and paging still apply.
        return queryFeedItems("FeedItemId IN (" + query + ")", new ArrayList<>(), limit, offset);
    }

    /** The shown items (null slots skipped) as the database holds them now. */
    public List<FeedItem> getCurrentFeedItems(List<FeedItem> items) {
        List<String> ids = ids(items);
        // Unlike queryFeedItems, this applies no filter and no order, so deleted or read items
        // come back too, and callers match rows to shown items by id.
        return readFeedItems(getReadableDatabase().rawQuery("SELECT * FROM FeedItem WHERE FeedItemId IN (" + placeholders(ids.size()) + ")", ids.toArray(new String[0])));
    }

    private int updateItems(String column, Object value, String where, List<String> args) {
        ContentValues v = new ContentValues();
        // value must be a Boolean, stored as 1 or 0, or an Integer; anything else fails the cast.
        // Returns the number of rows changed.
        if (value instanceof Boolean) {
            v.put(column, (Boolean) value ? 1 : 0);
        } else {
            v.put(column, (Integer) value);
        }
        return getWritableDatabase().update("FeedItem", v, where, args.toArray(new String[0]));
    }

    public void updateIsStar(Long feedItemId, boolean isStar) {
        updateItems("IsStar", isStar, "FeedItemId = ?", ids(Collections.singletonList(feedItemId)));
    }

    public void updateIsRead(FeedItem feedItem, boolean isRead) {
        updateItems("IsRead", isRead, "FeedItemId = ?", ids(Collections.singletonList(feedItem)));
    }

    public void updateEnclosurePosition(Long feedItemId, int position) {
        updateItems("EnclosureCurrentPosition", position, "FeedItemId = ?", ids(Collections.singletonList(feedItemId)));
    }

    public void markModuleRead(Long moduleId) {
        // Marks every item of the module, deleted ones included.
        updateItems("IsRead", true, "FeedId IN (SELECT FeedId FROM Feed WHERE ModuleId = ?)", ids(Collections.singletonList(moduleId)));
    }

    public void markReadByQuery(String query) {
        updateItems("IsRead", true, "FeedItemId IN (" + query + ")", new ArrayList<>());
    }

    /** Marks the given items read; null slots are skipped. */
    public void markItemsRead(List<FeedItem> items) {
        List<String> ids = ids(items);
        updateItems("IsRead", true, "FeedItemId IN (" + placeholders(ids.size()) + ")", ids);
    }

    /** Deletes the item, or with isDeleted false brings it back (the undo of a delete). */
    public void deleteFeedItem(FeedItem feedItem, boolean isDeleted) {
        updateItems("IsDeleted", isDeleted, "FeedItemId = ?", ids(Collections.singletonList(feedItem)));
    }

    /** Deletes the items, or with isDeleted false brings them back; returns how many changed. */
    public int deleteFeedItems(List<FeedItem> items, boolean isDeleted) {
        List<String> ids = ids(items);
        return updateItems("IsDeleted", isDeleted, "FeedItemId IN (" + placeholders(ids.size()) + ")", ids);
    }

    /**
     * Changes only the flag; the items stay until cleanUp deletes them.
     */
    public void setModuleSubscribed(Long moduleId, boolean isSubscribed) {
        ContentValues v = new ContentValues();
        v.put("IsSubscribed", isSubscribed ? 1 : 0);
        getWritableDatabase().update("Feed", v, "ModuleId = ?", new String[]{String.valueOf(moduleId)});
    }

    /** Removes the items of feeds that are no longer subscribed. */
    public void cleanUp() {
        // A real DELETE, unlike deleteFeedItems, which only sets IsDeleted; these rows cannot be
        // brought back.
        getWritableDatabase().delete("FeedItem", "FeedId IN (SELECT FeedId FROM Feed WHERE IsSubscribed = 0)", null);
    }
}
