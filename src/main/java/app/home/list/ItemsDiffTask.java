package app.home.list;

import java.util.List;

import app.core.ui.ExploreHome;

public class ItemsDiffTask extends HomeItemsDiff {

    public ItemsDiffTask(List<ExploreHome.HomeItem> newItems, List<ExploreHome.HomeItem> oldItems) {
        super(newItems, oldItems);
    }
}
