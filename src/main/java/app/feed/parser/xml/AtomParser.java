/*
 * Atom variant of FeedParser: read() hands each start tag here, with item set inside an entry.
 * Elements outside the Atom namespace are ignored, except media elements within an entry; link
 * elements are read from their attributes, the others from their text.
 */
package app.feed.parser.xml;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Feed;
import com.appyet.data.FeedItem;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads Atom 1.0.
 */
public class AtomParser extends FeedParser {
    static final String ATOM = "http://www.w3.org/2005/Atom";

    public AtomParser(ApplicationContext context) {
        super(context);
    }

    @Override
    String rootElement() {
        return "feed";
    }

    @Override
    String itemElement() {
        return "entry";
    }

    @Override
    void readElement(XmlPullParser parser, Feed feed, FeedItem item) throws Exception {
        String name = parser.getName();
        // Checked before the Atom namespace test, since media elements are in their own namespace
        // and would otherwise be skipped.
        if (item != null && parser.getNamespace().equals(MEDIA)) {
            readMedia(parser, item);
            return;
        }
        if (!parser.getNamespace().equals(ATOM)) {
            return;
        }
        if (name.equals("link")) {
            String rel = parser.getAttributeValue(null, "rel");
            String href = parser.getAttributeValue(null, "href");
            if (item == null) {
                // A feed-level link counts only without rel or with rel alternate, so self and
                // other related links can't become the feed's link; readChannel then keeps the
                // first one.
                if (rel == null || rel.equals("alternate")) {
                    readChannel(feed, name, href);
                }
            } else if ("enclosure".equals(rel)) {
                item.setEnclosureLink(href);
                item.setEnclosureType(parser.getAttributeValue(null, "type"));
            } else if (rel == null || rel.equals("alternate")) {
                item.setLink(href);
            }
        } else if (item == null) {
            if (name.equals("title")) {
                readChannel(feed, name, parser.nextText());
            } else if (name.equals("logo") || name.equals("icon")) {
                feed.setImageLink(parser.nextText().trim());
            }
        } else {
            switch (name) {
                case "title":
                    item.setTitle(parser.nextText().trim());
                    break;
                case "id":
                    item.setGuid(parser.nextText().trim());
                    break;
                case "published":
                    item.setPubDate(parseIsoDate(parser.nextText()));
                    break;
                case "updated":
                    // updated fills the date only when no published was read before it; a later
                    // published still overwrites it, so published wins in either order.
                    if (item.getPubDate() == null) {
                        item.setPubDate(parseIsoDate(parser.nextText()));
                    }
                    break;
                case "summary":
                case "content":
                    // summary and content share one slot; the first one present is kept,
                    // untrimmed.
                    if (item.getDescription() == null) {
                        item.setDescription(parser.nextText());
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
