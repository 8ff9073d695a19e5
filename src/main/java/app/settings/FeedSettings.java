package app.settings;

/**
 * The kinds the feed screens work with.
 */
public class FeedSettings {

    /** Which items a feed item list shows. */
    public enum DisplayType {
        All, Module, Search, FeedQuery, FeedGroup, Preview, Download, Media
    }

    public enum ThumbnailSize {
        Small
    }

    /** How much of an item a list row shows. */
    public enum ViewStyle {
        ClassicSimple, ClassicRich
    }

    /** The screens the analytics are told about. */
    public enum Screen {
        FeedArticleView
    }
}
