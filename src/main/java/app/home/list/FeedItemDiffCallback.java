package app.home.list;

import androidx.recyclerview.widget.DiffUtil;

import com.appyet.context.ApplicationContext;
import com.appyet.data.FeedItem;

import java.util.List;
import java.util.Objects;

/**
 * Compares two feed item lists (new first, then old). Null slots (the header and ad rows) match
 * each other; items match by id, and their contents by FeedItem.compare.
 */
public class FeedItemDiffCallback extends DiffUtil.Callback {
    public final ApplicationContext context;
    public final List<FeedItem> newItems;
    public final List<FeedItem> oldItems;

    public FeedItemDiffCallback(ApplicationContext context, List<FeedItem> newItems, List<FeedItem> oldItems) {
        this.context = context;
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
        FeedItem a = oldItems.get(oldPosition);
        FeedItem b = newItems.get(newPosition);
        return a == null || b == null ? a == b : Objects.equals(a.getFeedItemId(), b.getFeedItemId());
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        FeedItem a = oldItems.get(oldPosition);
        FeedItem b = newItems.get(newPosition);
        return a == null || b.compare(a, context);
    }
}
