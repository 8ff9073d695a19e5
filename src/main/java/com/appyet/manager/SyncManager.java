/*
 * Syncs run in the background in an AsyncTaskBase. Each subscribed feed is parsed, its items are
 * tied to the feed and given a guid, and then they get snippets and thumbnails and go to the
 * database in one batch per feed. activeSyncCount counts syncs that have started and not yet
 * finished. A feed whose parse does not succeed is skipped, and the other feeds still sync.
 */
package com.appyet.manager;

import android.content.Intent;
import android.text.Html;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Feed;
import com.appyet.data.FeedItem;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.feed.parser.xml.AtomParser;
import app.feed.parser.xml.FeedParseResult;
import app.feed.parser.xml.FeedParser;
import app.feed.parser.xml.RdfParser;
import app.feed.parser.xml.RssParser;
import app.util.AsyncTaskBase;

/**
 * Syncs the subscribed feeds: reads each with the parser for its type and stores the items it
 * has not stored before. When a sync is done the open list is told with the broadcast
 * ApplicationContext.downloadAction.
 */
public class SyncManager {
    /**
     * Captures the src of each img tag, with either quote mark and in any letter case: <IMG
     * class=x SRC = 'a.jpg'> gives a.jpg.
     */
    static final Pattern IMAGE = Pattern.compile("<img[^>]+src\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);
    static final int SNIPPET_LENGTH = 200;

    public final AtomicInteger activeSyncCount = new AtomicInteger();
    private final ApplicationContext context;

    public SyncManager(ApplicationContext context) {
        this.context = context;
    }

    public void syncAll(boolean sendBroadcast) {
        sync(null, sendBroadcast);
    }

    public void syncModule(Long moduleId, boolean sendBroadcast) {
        sync(moduleId, sendBroadcast);
    }

    private void sync(final Long moduleId, final boolean sendBroadcast) {
        // Incremented before the task starts and decremented in onPostExecute, so the count covers
        // the whole background run.
        activeSyncCount.incrementAndGet();
        new AsyncTaskBase<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                for (Feed feed : context.database.getSubscribedFeeds(moduleId)) {
                    FeedParseResult result = parserFor(feed).parse(feed);
                    if (result.getStatus() == FeedParseResult.Status.Success) {
                        List<FeedItem> items = result.getFeed().getFeedItems();
                        for (FeedItem item : items) {
                            prepareFeedItem(feed, item);
                        }
                        // Each feed's items are stored as soon as that feed is parsed, before the
                        // next feed is read.
                        processFeedItems(items, true);
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                activeSyncCount.decrementAndGet();
                if (sendBroadcast) {
                    context.sendBroadcast(new Intent(context.downloadAction));
                }
            }
        }.execute();
    }

    private FeedParser parserFor(Feed feed) {
        // Any type other than ATOM or RDF, RSS included, is read with the RSS parser.
        switch (feed.getFeedType()) {
            case ATOM:
                return new AtomParser(context);
            case RDF:
                return new RdfParser(context);
            default:
                return new RssParser(context);
        }
    }

    /**
     * Ties a parsed item to its feed; an item without a guid is known by its link.
     */
    public void prepareFeedItem(Feed feed, FeedItem item) {
        item.setFeed(feed);
        if (item.getGuid() == null) {
            // The guid falls back to the link and then to the title, so two items without links
            // but with the same title get the same guid.
            item.setGuid(item.getLink() != null ? item.getLink() : item.getTitle());
        }
    }

    /**
     * Makes each item's snippet (plain text) and thumbnails from its HTML text, then stores the
     * new ones when save is set.
     */
    public void processFeedItems(List<FeedItem> items, boolean save) {
        for (FeedItem item : items) {
            String html = item.getDescription();
            if (html == null) {
                // An item without HTML text is left as it is but is still saved.
                continue;
            }
            Matcher images = IMAGE.matcher(html);
            while (images.find()) {
                item.addThumbnail(images.group(1));
            }
            // Html.fromHtml leaves U+FFFC, the object replacement character, where an image was;
            // it is turned into a space, and then each run of whitespace collapses to one space.
            String text = Html.fromHtml(html).toString().replace('\uFFFC', ' ').replaceAll("\\s+", " ").trim();
            // A 250-character text keeps its first 200 characters; a shorter text is kept whole.
            item.setSnippet(text.length() > SNIPPET_LENGTH ? text.substring(0, SNIPPET_LENGTH) : text);
        }
        if (save) {
            // The whole list goes to the database, including items that had no HTML.
            context.database.addFeedItems(items);
        }
    }
}
