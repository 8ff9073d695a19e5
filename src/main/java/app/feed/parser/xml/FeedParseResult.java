/*
 * Immutable outcome of one FeedParser.parse call: a status and, for Success, the feed that was
 * read.
 */
package app.feed.parser.xml;

import com.appyet.data.Feed;

public class FeedParseResult {

    public enum Status {
        Success,
        Failed,
        /** The server answered that the feed has not changed. */
        NoChange
    }

    /**
     * Both fields are set once in the constructor; parse pairs NoChange and Failed with a null
     * feed.
     */
    private final Status status;
    private final Feed feed;

    public FeedParseResult(Status status, Feed feed) {
        this.status = status;
        this.feed = feed;
    }

    public Status getStatus() {
        return status;
    }

    /** The feed as read, with its items; null unless the status is Success. */
    public Feed getFeed() {
        return feed;
    }
}
