package app.home.list;

import java.util.List;

import app.main.home.ExploreSection;

public class HomeListDiff extends HomeItemsDiff {

    public HomeListDiff(List<ExploreSection.ExploreItem> newItems, List<ExploreSection.ExploreItem> oldItems) {
        super(newItems, oldItems);
    }
}
