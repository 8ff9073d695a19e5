/*
 * Stand-in for the card list library's card with a list, which no registry serves: a header and
 * one row per list object, shown by CardViewNative. Only the members the app calls.
 */
package i.a.a.a.f;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.prototypes.LinearListView;

import java.util.List;

public abstract class a_2 extends i.a.a.a.e.a_2 {
    public i.a.a.a.e.d_2 header;
    public List<d_2> children;

    public a_2(Context context) {
        super(context);
    }

    /** Builds the card: header, then the rest, then the list objects. */
    public void L() {
        header = N();
        M();
        children = O();
    }

    public abstract i.a.a.a.e.d_2 N();

    public abstract void M();

    public abstract List<d_2> O();

    /** The layout of one row. */
    public abstract int E();

    /** Fills the row convertView for the item at position. */
    public abstract View V(int position, d_2 item, View convertView, ViewGroup parent);

    /** A list object. */
    public interface d_2 {
    }

    /** Listener for a tap on a row. */
    public interface e {
        void a(LinearListView parent, View view, int position, d_2 item);
    }

    /** The default list object: a row with a tap listener. */
    public static class b_2 implements d_2 {
        public final i.a.a.a.e.a_2 parentCard;
        public e listener;

        public b_2(i.a.a.a.e.a_2 parentCard) {
            this.parentCard = parentCard;
        }

        /** Sets the row's tap listener. */
        public void b(e listener) {
            this.listener = listener;
        }
    }
}
