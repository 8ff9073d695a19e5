/*
 * A list of feed ids, with no behavior of its own.
 */
package app.feed.data;

import java.util.List;

/**
 * The JSON data of a FeedGroup module: the ids of the feeds it shows.
 */
public class FeedGroupData {
    public List<Long> feedIds;
}
