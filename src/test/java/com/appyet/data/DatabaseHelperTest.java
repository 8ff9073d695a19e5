/*
 * Checks DatabaseHelper's list, search, mark, delete and clean-up queries against five items
 * stored in setUp before each test. b1, a2 and c3 are in feed 1 at times 1000, 2000 and 3000; news
 * is in feed 2 at 1500; wire is in feed 3 at 500. a2 and wire carry enclosures. Each test changes
 * sort order, read, star or delete flags, or subscriptions, then checks which titles come back and
 * in what order.
 */
package com.appyet.data;

import static org.junit.Assert.assertEquals;

import com.appyet.context.ApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.feed.data.FeedGroupData;

/**
 * The item queries the feed list rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    ApplicationContext app;
    DatabaseHelper db;
    FeedItem b1, a2, c3, news, wire;

    static List<String> titles(List<FeedItem> items) {
        List<String> titles = new ArrayList<>();
        for (FeedItem item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    /**
     * Guid and title are the same string, and setUp sees the re-added b1 refused, so an item whose
     * guid repeats in its feed is a duplicate.
     */
    FeedItem item(long feedId, String title, long time, String enclosure) {
        FeedItem item = new FeedItem();
        Feed feed = new Feed();
        feed.setFeedId(feedId);
        item.setFeed(feed);
        item.setGuid(title);
        item.setTitle(title);
        item.setSnippet("about " + title);
        item.setPubDate(new Date(time));
        item.setEnclosureLink(enclosure);
        return item;
    }

    @Before
    public void setUp() {
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        db = app.database;
        b1 = item(1, "b1", 1000, null);
        a2 = item(1, "a2", 2000, "http://media/a2");
        c3 = item(1, "c3", 3000, null);
        news = item(2, "news", 1500, null);
        wire = item(3, "wire", 500, "http://media/wire");
        // addFeedItems returns how many it stored: five the first time, none for b1 again. It also
        // gives the objects the ids used later through getFeedItemId.
        assertEquals(5, db.addFeedItems(Arrays.asList(b1, a2, c3, news, wire)));
        assertEquals(0, db.addFeedItems(Arrays.asList(item(1, "b1", 1000, null))));
    }

    @Test
    public void listsFollowSortOrderHideReadAndPaging() {
        // The default order is newest first: c3 at 3000, a2 at 2000, b1 at 1000.
        assertEquals(List.of("c3", "a2", "b1"), titles(db.getModuleFeedItems(1L, 10, 0)));
        app.settings.setArticleSortOrder(1);
        // Order 1 is oldest first across all feeds: 500, 1000, 1500, 2000, 3000. A page with limit
        // 2 and offset 2 is therefore news, a2.
        assertEquals(List.of("wire", "b1", "news", "a2", "c3"), titles(db.getAllFeedItems(10, 0)));
        assertEquals(List.of("news", "a2"), titles(db.getAllFeedItems(2, 2)));
        app.settings.setArticleSortOrder(2);
        // Order 2 sorts by title: a2, b1, c3.
        assertEquals(List.of("a2", "b1", "c3"), titles(db.getModuleFeedItems(1L, 10, 0)));

        db.updateIsRead(a2, true);
        app.settings.setHideRead(true);
        // With hide-read on, the read a2 drops out and the title order stays.
        assertEquals(List.of("b1", "c3"), titles(db.getModuleFeedItems(1L, 10, 0)));
    }

    @Test
    public void selectionsByGroupSearchWhereWithIdsAndQuerySql() {
        FeedGroupData group = new FeedGroupData();
        group.feedIds = List.of(2L, 3L);
        // Only items of feeds 2 and 3 come back, newest first: news at 1500 before wire at 500.
        assertEquals(List.of("news", "wire"), titles(db.getFeedGroupItems(group, 10, 0)));
        // Search ignores case and also looks in the snippet: "about w" finds wire only through its
        // snippet, "about wire".
        assertEquals(List.of("news"), titles(db.searchFeedItems("NEW", 10, 0)));
        assertEquals(List.of("wire"), titles(db.searchFeedItems("about w", 10, 0)));

        String where = "EnclosureLink is not null AND IsDeleted = 0";
        // The where clause applies only within the given ids: of wire and b1, only wire has an
        // enclosure. An empty id list returns nothing rather than every match.
        assertEquals(List.of("wire"), titles(db.getFeedItemsWhere(where, List.of(wire.getFeedItemId(), b1.getFeedItemId()), 10, 0)));
        assertEquals(List.of(), titles(db.getFeedItemsWhere(where, new ArrayList<>(), 10, 0)));

        Module starred = db.getModule(3);
        assertEquals(List.of(), titles(app.feedRegistry.queryFeedItems(starred, 10, 0)));
        db.updateIsStar(b1.getFeedItemId(), true);
        db.updateIsStar(news.getFeedItemId(), true);
        // Module 3 lists the starred items, newest first: news at 1500 before b1 at 1000.
        assertEquals(List.of("news", "b1"), titles(app.feedRegistry.queryFeedItems(starred, 10, 0)));
    }

    @Test
    public void markingReadByModuleBySqlAndByItems() {
        app.settings.setHideRead(true);
        // Marks b1, a2 and c3 read, leaving news and wire. The query then marks news, the only
        // starred item, and markItemsRead passes over the null and marks wire.
        db.markModuleRead(1L);
        assertEquals(List.of("news", "wire"), titles(db.getAllFeedItems(10, 0)));
        db.updateIsStar(news.getFeedItemId(), true);
        db.markReadByQuery("SELECT FeedItemId FROM FeedItem WHERE IsStar = 1");
        assertEquals(List.of("wire"), titles(db.getAllFeedItems(10, 0)));
        db.markItemsRead(Arrays.asList(null, wire));
        assertEquals(List.of(), titles(db.getAllFeedItems(10, 0)));
    }

    @Test
    public void deleteAndItsUndoAndCleanUp() {
        // Deleting with true hides the items and counts them, 2, passing over the null. Calling it
        // with false brings them back, and all five show again newest first.
        assertEquals(2, db.deleteFeedItems(Arrays.asList(null, a2, c3), true));
        db.deleteFeedItem(news, true);
        assertEquals(List.of("b1", "wire"), titles(db.getAllFeedItems(10, 0)));
        assertEquals(2, db.deleteFeedItems(Arrays.asList(a2, c3), false));
        db.deleteFeedItem(news, false);
        assertEquals(List.of("c3", "a2", "news", "b1", "wire"), titles(db.getAllFeedItems(10, 0)));

        db.updateEnclosurePosition(a2.getFeedItemId(), 42);
        // getCurrentFeedItems reloads the given items, passing over the null, so the stored
        // position 42 shows on the returned copy.
        assertEquals(Integer.valueOf(42), db.getCurrentFeedItems(Arrays.asList(null, a2)).get(0).getEnclosureCurrentPosition());

        db.setModuleSubscribed(1L, false);
        // After feed 1 is unsubscribed, cleanUp removes its items, leaving news and wire.
        // getSubscribedFeeds with 2 lists feeds 2 and 3, and with null it lists feed 4 too.
        db.cleanUp();
        assertEquals(List.of("news", "wire"), titles(db.getAllFeedItems(10, 0)));
        assertEquals(List.of(2L, 3L), feedIds(db.getSubscribedFeeds(2L)));
        assertEquals(List.of(2L, 3L, 4L), feedIds(db.getSubscribedFeeds(null)));
    }

    static List<Long> feedIds(List<Feed> feeds) {
        List<Long> ids = new ArrayList<>();
        for (Feed feed : feeds) {
            ids.add(feed.getFeedId());
        }
        return ids;
    }
}
