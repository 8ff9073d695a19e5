package app.home.list;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import app.main.home.HomeSection;

/**
 * Compares two lists of home items (new first, then old); an item is the same when it is the
 * same object.
 */
public class HomeItemsDiff extends DiffUtil.Callback {
    public final List<? extends HomeSection.HomeItem> newItems;
    public final List<? extends HomeSection.HomeItem> oldItems;

    public HomeItemsDiff(List<? extends HomeSection.HomeItem> newItems, List<? extends HomeSection.HomeItem> oldItems) {
        this.newItems = newItems;
        this.oldItems = oldItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        return oldItems.get(oldPosition) == newItems.get(newPosition);
    }

    /**
     * Only called for the same object, so nothing differs; a change to one item is shown
     * through the adapter's refreshItem.
     */
    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        return true;
    }
}
