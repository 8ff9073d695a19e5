package app.feed.list;

/**
 * Marks a parent fragment that shows feed lists as sections with their own tabs and titles.
 */
public interface SectionHost {
}
