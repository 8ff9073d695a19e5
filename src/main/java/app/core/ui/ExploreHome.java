/*
 * Home list item type that adds a list of image URLs to the shared HomeSection item.
 */
package app.core.ui;

import java.util.List;

import app.main.home.HomeSection;

/**
 * Holds the items that HomeListAdapter2 binds; their images come as imageUrls.
 */
public class ExploreHome {

    public static class HomeItem extends HomeSection.HomeItem {
        public List<String> imageUrls;
    }
}
