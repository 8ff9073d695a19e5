/*
 * Checks that the RSS, Atom and RDF parsers each turn a fixture feed fetched from the local stub
 * server into a Feed with its channel data and items. It also checks that each parser reports a
 * Failed status, rather than throwing, for another format, an HTML page, a binary file or a
 * missing file. startServer runs before every test to set the app and the server base URL. parse
 * then builds a Feed holding only a link under server/feeds/ and hands it to the parser, so every
 * expected URL is built from that same base.
 */
package app.feed.parser.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Feed;
import com.appyet.data.FeedItem;
import com.betting.tips.prediction.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedParsersTest {
    /**
     * Robolectric's application, cast to the app's ApplicationContext; the parsers are built with
     * it.
     */
    ApplicationContext app;
    /**
     * Base URL the stub server listens on; every fetched and expected link is built from it.
     */
    String server;

    @Before
    public void startServer() throws Exception {
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // Read from resources, so the tests follow whatever server_url holds instead of fixing a
        // host.
        server = app.getString(R.string.server_url);
        StubServer.start(server);
    }

    /**
     * Only the link is set on the Feed; the parser must fetch the document itself, and the test
     * reads titles, items and status from the returned result.
     */
    FeedParseResult parse(FeedParser parser, String file) {
        Feed feed = new Feed();
        feed.setLink(server + "/feeds/" + file);
        return parser.parse(feed);
    }

    @Test
    public void rssReadsChannelItemsEnclosuresAndImages() {
        Feed podcast = parse(new RssParser(app), "podcast.rss").getFeed();
        assertEquals("Tipster Podcast", podcast.getTitle());
        List<FeedItem> items = podcast.getFeedItems();
        assertEquals(3, items.size());
        FeedItem first = items.get(0);
        assertEquals("Episode 3: the weekend coupon", first.getTitle());
        assertEquals("podcast-3", first.getGuid());
        assertEquals(1797318000000L, first.getPubDate().getTime());
        // Expected links are built from server, the same base the feed was fetched from.
        assertEquals(server + "/feeds/episode.wav?3", first.getEnclosureLink());
        assertEquals("audio/wav", first.getEnclosureType());
        assertEquals(Integer.valueOf(3723), first.getEnclosureDuration());
        assertEquals(Integer.valueOf(2730), items.get(1).getEnclosureDuration());
        // The third item carries no duration, and the parser leaves it null rather than zero.
        assertNull(items.get(2).getEnclosureDuration());

        Feed tips = parse(new RssParser(app), "tips.rss").getFeed();
        assertEquals("Match Tips", tips.getTitle());
        assertEquals(server + "/tips", tips.getLink());
        assertEquals(server + "/feeds/images/icon.png", tips.getImageLink());
        // Index 1 is the second item; its three image links must land in the three separate
        // thumbnail slots, in order.
        FeedItem cup = tips.getFeedItems().get(1);
        assertEquals(server + "/tips/cup", cup.getLink());
        assertEquals(server + "/feeds/images/t2.png", cup.getThumbnail());
        assertEquals(server + "/feeds/images/t3.png", cup.getThumbnail1());
        assertEquals(server + "/feeds/images/t4.png", cup.getThumbnail2());
        assertEquals("Both sides have scored in their last five meetings.", cup.getDescription());
    }

    @Test
    public void atomReadsEntriesLinksAndDates() {
        Feed feed = parse(new AtomParser(app), "league.atom").getFeed();
        assertEquals("League News", feed.getTitle());
        assertEquals(server + "/league", feed.getLink());
        assertEquals(server + "/feeds/images/icon.png", feed.getImageLink());
        FeedItem leaders = feed.getFeedItems().get(0);
        assertEquals("league-leaders", leaders.getGuid());
        assertEquals(server + "/league/leaders", leaders.getLink());
        assertEquals(1797364800000L, leaders.getPubDate().getTime());
        // The Atom description keeps its HTML markup as a plain string, img tag included.
        assertEquals("<p>A late equaliser</p><img src=\"" + server + "/feeds/images/t3.png\"/>", leaders.getDescription());
        FeedItem striker = feed.getFeedItems().get(1);
        assertEquals(server + "/league/striker", striker.getLink());
        assertEquals(1797231600000L, striker.getPubDate().getTime());
    }

    @Test
    public void rdfReadsItemsAndDublinCoreDates() {
        Feed feed = parse(new RdfParser(app), "results.rdf").getFeed();
        assertEquals("Results Wire", feed.getTitle());
        assertEquals(2, feed.getFeedItems().size());
        FeedItem first = feed.getFeedItems().get(0);
        assertEquals("Full time: 2-1 in the late game", first.getTitle());
        assertEquals(server + "/results/1", first.getLink());
        assertEquals("Three points for the visitors.", first.getDescription());
        assertEquals(1797372000000L, first.getPubDate().getTime());
    }

    @Test
    public void anotherFormatABrokenDocumentOrAFailedFetchFails() {
        assertEquals(FeedParseResult.Status.Failed, parse(new RssParser(app), "league.atom").getStatus());
        assertEquals(FeedParseResult.Status.Failed, parse(new AtomParser(app), "results.rdf").getStatus());
        assertEquals(FeedParseResult.Status.Failed, parse(new RdfParser(app), "tips.rss").getStatus());
        // A non-feed HTML page, then a binary audio file, then a name no other test fetches, which
        // covers a failed fetch.
        assertEquals(FeedParseResult.Status.Failed, parse(new RssParser(app), "page.html").getStatus());
        assertEquals(FeedParseResult.Status.Failed, parse(new RssParser(app), "episode.wav").getStatus());
        assertEquals(FeedParseResult.Status.Failed, parse(new RssParser(app), "missing.rss").getStatus());
    }
}
