/*
 * Scroll listener for grid lists; the subclass supplies onLoadMore, and the listener counts pages
 * itself.
 */
package app.feed.list;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled near its end, once per page: the next ask
 * waits until the list has grown.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    /** How many rows before the end the next page is asked for. */
    public static final int VISIBLE_THRESHOLD = 5;

    private final GridLayoutManager layoutManager;
    private int previousTotal;
    /**
     * Starts true so the first request waits until items appear; it turns false only when the item
     * count grows past previousTotal.
     */
    private boolean loading = true;
    private int currentPage;

    public EndlessScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int total = layoutManager.getItemCount();
        if (loading && total > previousTotal) {
            loading = false;
            previousTotal = total;
        }
        // With 20 items and row 14 last visible, 14 + 5 >= 19 requests page 1; loading then blocks
        // further requests until the count exceeds 20.
        if (!loading && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= total - 1) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage);
        }
    }

    /** Starts over, as for a list loaded anew. */
    public void reset() {
        // Clearing previousTotal lets the next nonzero count end the wait, so page numbering
        // starts again at 1.
        previousTotal = 0;
        loading = true;
        currentPage = 0;
    }

    public abstract void onLoadMore(int page);
}
