package app.main.home;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.home.list.HomeListAdapter;

/**
 * The home list: a header row, a search row and one item per module. A search shows the items
 * whose title holds the query; the header and search rows always stay.
 */
public class HomeSection {
    public final List<HomeItem> items = new ArrayList<>();
    public HomeListAdapter adapter;

    /**
     * A null or blank query shows every item again.
     */
    public void search(String query) {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<HomeItem> shown = new ArrayList<>();
        for (HomeItem item : items) {
            boolean row = item.type != null && item.type.startsWith("_");
            if (row || q.isEmpty() || (item.title != null && item.title.toLowerCase(Locale.ROOT).contains(q))) {
                shown.add(item);
            }
        }
        adapter.setItems(shown);
    }

    public static class HomeItem {
        /** "_HEADER", "_GROUP", "_SEARCH", or the module type of an ordinary item. */
        public String type;
        public String title;
        public String subtitle;
        public String badgeText;
        public boolean selected;
        public List<String> thumbnails;
        public long moduleId;
        public String guid;
    }
}
