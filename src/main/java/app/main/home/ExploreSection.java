package app.main.home;

/**
 * Holds the items that SimpleHomeListAdapter binds.
 */
public class ExploreSection {

    public static class ExploreItem extends HomeSection.HomeItem {
    }
}
