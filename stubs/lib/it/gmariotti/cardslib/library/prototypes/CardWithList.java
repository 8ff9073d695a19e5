/*
 * Stand-in for the card list library's card with a list, which no registry serves: a header and
 * one row per list object, shown by CardViewNative. Only the members the app calls.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {
    public CardHeader header;
    public List<ListObject> children;

    public CardWithList(Context context) {
        super(context);
    }

    /** Builds the card: header, then the rest, then the list objects. */
    public void init() {
        header = initCardHeader();
        initCard();
        children = initChildren();
    }

    public abstract CardHeader initCardHeader();

    public abstract void initCard();

    public abstract List<ListObject> initChildren();

    /** The layout of one row. */
    public abstract int getChildLayoutId();

    /** Fills the row convertView for the object at position. */
    public abstract View setupChildView(int position, ListObject object, View convertView, ViewGroup parent);

    /** A list object. */
    public interface ListObject {
    }

    /** Listener for a tap on a row. */
    public interface OnItemClickListener {
        void onItemClick(LinearListView parent, View view, int position, ListObject object);
    }

    /** The default list object: a row with a tap listener. */
    public static class DefaultListObject implements ListObject {
        public final Card parentCard;
        public OnItemClickListener listener;

        public DefaultListObject(Card parentCard) {
            this.parentCard = parentCard;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }
    }
}
