/*
 * Base of the three feed readers. parse does the network part and builds the result, read walks
 * the whole document, and subclasses decide only the root name, the item name and how one element
 * fills the feed or the current item. While walking, read's only state is the current item;
 * readChannel, readMedia and the date helpers are shared tools for the subclasses' readElement.
 * Every failure path ends in a Failed result rather than an exception.
 */
package app.feed.parser.xml;

import android.util.Xml;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Feed;
import com.appyet.data.FeedItem;
import com.betting.tips.prediction.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.util.ErrorLogger;

/**
 * Fetches a feed's link over HTTP and reads the document with a pull parser. A subclass knows
 * one format: its root and item elements and what each element of an item means. A document of
 * another format, a broken one, or a failed fetch gives Failed.
 */
public abstract class FeedParser {
    public static final String MEDIA = "http://search.yahoo.com/mrss/";

    public final ApplicationContext context;

    protected FeedParser(ApplicationContext context) {
        this.context = context;
    }

    public FeedParseResult parse(Feed feed) {
        HttpURLConnection connection = null;
        try {
            // feed.getLink() must be an absolute URL that opens as an HTTP connection; anything
            // else throws and ends up as Failed.
            connection = (HttpURLConnection) new URL(feed.getLink()).openConnection();
            // Fifteen seconds each for connecting and for any single read, so a stalled server
            // fails the parse instead of hanging.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // The User-Agent is the app's display name from resources.
            connection.setRequestProperty("User-Agent", context.getString(R.string.app_name));
            int code = connection.getResponseCode();
            // 304 reports NoChange with no feed; any code other than 200 or 304 falls through to
            // Failed.
            if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                return new FeedParseResult(FeedParseResult.Status.NoChange, null);
            }
            if (code == HttpURLConnection.HTTP_OK) {
                try (InputStream in = connection.getInputStream()) {
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                    parser.setInput(in, null);
                    Feed result = read(parser);
                    // A 200 response whose root belongs to another format also ends as Failed.
                    if (result != null) {
                        return new FeedParseResult(FeedParseResult.Status.Success, result);
                    }
                }
            }
        } catch (Exception ex) {
            // Network and parse errors are logged and reported as Failed; finally still closes the
            // connection.
            ErrorLogger.log(ex);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return new FeedParseResult(FeedParseResult.Status.Failed, null);
    }

    /**
     * Reads the whole document; null when its root is not this format's.
     */
    Feed read(XmlPullParser parser) throws Exception {
        // nextTag skips the XML declaration and whitespace to the first start tag; a document that
        // starts with text throws, and parse reports Failed.
        parser.nextTag();
        if (!rootElement().equals(parser.getName())) {
            return null;
        }
        Feed feed = new Feed();
        List<FeedItem> items = new ArrayList<>();
        feed.setFeedItems(items);
        FeedItem item = null;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            // The item is created and added at its start tag, so it stays in the list even if
            // later elements are missing; its own start tag never reaches readElement.
            if (event == XmlPullParser.START_TAG && itemElement().equals(parser.getName())) {
                item = new FeedItem();
                items.add(item);
            } else if (event == XmlPullParser.START_TAG) {
                // item stays null before, between and after items, which is how readElement tells
                // channel elements from item elements; all nested elements of an item see that
                // item.
                readElement(parser, feed, item);
            } else if (event == XmlPullParser.END_TAG && itemElement().equals(parser.getName())) {
                // Only the item element's end tag clears it; a readElement that calls nextText has
                // already consumed its own end tag, so the loop continues after it.
                item = null;
            }
        }
        return feed;
    }

    abstract String rootElement();

    abstract String itemElement();

    /**
     * Reads the element at the parser; item is null outside the items.
     */
    abstract void readElement(XmlPullParser parser, Feed feed, FeedItem item) throws Exception;

    /** Sets the feed's title and link from the first ones met, the channel's own. */
    static void readChannel(Feed feed, String name, String text) {
        if (name.equals("title") && feed.getTitle() == null) {
            feed.setTitle(text.trim());
        } else if (name.equals("link") && feed.getLink() == null) {
            feed.setLink(text.trim());
        }
    }

    /** A media:thumbnail, or a media:content that is an image. */
    static void readMedia(XmlPullParser parser, FeedItem item) {
        String type = parser.getAttributeValue(null, "type");
        // A thumbnail is always taken; a media:content needs medium image or a MIME type under
        // image/.
        if (parser.getName().equals("thumbnail") || "image".equals(parser.getAttributeValue(null, "medium"))
                || (type != null && type.startsWith("image/"))) {
            item.addThumbnail(parser.getAttributeValue(null, "url"));
        }
    }

    static java.util.Date parseDate(String text, String pattern) {
        try {
            // Uses a fresh formatter per call with the US locale, so English day and month names
            // parse whatever the device language is; any parse failure gives null instead of an
            // exception.
            return new SimpleDateFormat(pattern, Locale.US).parse(text.trim());
        } catch (Exception ex) {
            return null;
        }
    }

    /** An ISO 8601 date, as Atom and RDF give them. */
    static java.util.Date parseIsoDate(String text) {
        // Only a trailing Z is replaced, by the +00:00 offset that the XXX pattern reads; text
        // that doesn't fit the pattern, such as a date without a time, comes back null.
        return parseDate(text.replaceAll("Z$", "+00:00"), "yyyy-MM-dd'T'HH:mm:ssXXX");
    }
}
