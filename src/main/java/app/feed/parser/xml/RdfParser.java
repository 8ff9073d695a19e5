/*
 * RSS 1.0 variant of FeedParser: the root is rdf:RDF, matched by local name, and channel, image
 * and items are siblings under it. Outside items, only RSS 1.0 elements count; inside an item,
 * media elements, dc:date and the RSS 1.0 title, link and description are read.
 */
package app.feed.parser.xml;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Feed;
import com.appyet.data.FeedItem;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads RDF Site Summary (RSS 1.0) with Dublin Core dates.
 */
public class RdfParser extends FeedParser {
    static final String RSS1 = "http://purl.org/rss/1.0/";
    static final String DC = "http://purl.org/dc/elements/1.1/";

    public RdfParser(ApplicationContext context) {
        super(context);
    }

    @Override
    String rootElement() {
        return "RDF";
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
            if (ns.equals(RSS1) && name.equals("url")) {
                feed.setImageLink(parser.nextText().trim());
            } else if (ns.equals(RSS1) && (name.equals("title") || name.equals("link"))) {
                readChannel(feed, name, parser.nextText());
            }
        } else if (ns.equals(MEDIA)) {
            readMedia(parser, item);
        } else if (ns.equals(DC) && name.equals("date")) {
            // dc:date uses the same ISO parser as Atom; an unparsable date sets null.
            item.setPubDate(parseIsoDate(parser.nextText()));
        } else if (ns.equals(RSS1)) {
            switch (name) {
                case "title":
                    item.setTitle(parser.nextText().trim());
                    break;
                case "link":
                    item.setLink(parser.nextText().trim());
                    break;
                case "description":
                    // Unlike Atom, each description replaces the previous one and is not trimmed.
                    item.setDescription(parser.nextText());
                    break;
                default:
                    break;
            }
        }
    }
}
