package app.feed.list;

/**
 * Marks a parent fragment that shows feed lists inside an explore screen, without the app bar
 * search.
 */
public interface ExploreHost {
}
