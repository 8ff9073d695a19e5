/*
 * RSS 2.0 variant of FeedParser: core elements have no namespace, and content, media and the
 * podcast extensions are told apart by namespace URI. Inside an item, the element decides which
 * FeedItem field is set; outside items, only the image URL and the channel's title and link are
 * kept.
 */
package app.feed.parser.xml;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Feed;
import com.appyet.data.FeedItem;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads RSS 2.0, with enclosures, iTunes durations and Media RSS images.
 */
public class RssParser extends FeedParser {
    static final String ITUNES = "http://www.itunes.com/dtds/podcast-1.0.dtd";
    static final String CONTENT = "http://purl.org/rss/1.0/modules/content/";

    public RssParser(ApplicationContext context) {
        super(context);
    }

    @Override
    String rootElement() {
        return "rss";
    }

    @Override
    String itemElement() {
        return "item";
    }

    @Override
    void readElement(XmlPullParser parser, Feed feed, FeedItem item) throws Exception {
        String name = parser.getName();
        String ns = parser.getNamespace();
        if (item == null) {
            // A url in any namespace outside items is taken as the image link, and the last one
            // met is kept.
            if (name.equals("url")) {
                feed.setImageLink(parser.nextText().trim());
            } else if (ns.isEmpty() && (name.equals("title") || name.equals("link"))) {
                readChannel(feed, name, parser.nextText());
            }
        } else if (ns.equals(MEDIA)) {
            readMedia(parser, item);
        } else if (ns.equals(ITUNES) && name.equals("duration")) {
            item.setEnclosureDuration(parseDuration(parser.nextText()));
        } else if (ns.equals(CONTENT) && name.equals("encoded")) {
            // content:encoded always replaces the description, while a plain description is taken
            // only when none is set, so encoded content wins in either order.
            item.setDescription(parser.nextText());
        } else if (ns.isEmpty()) {
            switch (name) {
                case "title":
                    item.setTitle(parser.nextText().trim());
                    break;
                case "link":
                    item.setLink(parser.nextText().trim());
                    break;
                case "guid":
                    item.setGuid(parser.nextText().trim());
                    break;
                case "pubDate":
                    // Read with a US-locale pattern of weekday, day, month name, time and offset;
                    // text in any other shape gives null.
                    item.setPubDate(parseDate(parser.nextText(), "EEE, dd MMM yyyy HH:mm:ss Z"));
                    break;
                case "description":
                    if (item.getDescription() == null) {
                        item.setDescription(parser.nextText());
                    }
                    break;
                case "enclosure":
                    String type = parser.getAttributeValue(null, "type");
                    // An image enclosure becomes a thumbnail; any other sets the item's enclosure
                    // link and type, and the last such enclosure wins.
                    if (type != null && type.startsWith("image/")) {
                        item.addThumbnail(parser.getAttributeValue(null, "url"));
                    } else {
                        item.setEnclosureLink(parser.getAttributeValue(null, "url"));
                        item.setEnclosureType(type);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /** "1:02:03", "2:03" or "123", in seconds. */
    static Integer parseDuration(String text) {
        try {
            int seconds = 0;
            for (String part : text.trim().split(":")) {
                // Each part shifts the running total up by a factor of 60: "1:02:03" gives
                // (1*60+2)*60+3 = 3723.
                seconds = seconds * 60 + Integer.parseInt(part);
            }
            return seconds;
        } catch (NumberFormatException ex) {
            // Non-numeric or empty parts, as in an empty text or 1::02, give null.
            return null;
        }
    }
}
