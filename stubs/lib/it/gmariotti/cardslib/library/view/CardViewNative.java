/*
 * Stand-in for the card list library's card view, which no registry serves: shows a card with a
 * list as its header layout followed by one row per list object. Only the members the app calls.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;

public class CardViewNative extends LinearLayout {
    private CardWithList card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public CardWithList getCard() {
        return card;
    }

    /**
     * Takes only a CardWithList, where the library's setCard takes any Card.
     */
    public void setCard(CardWithList card) {
        this.card = card;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (card.header != null) {
            View view = inflater.inflate(card.header.innerLayout, this, false);
            addView(view);
            card.header.setupInnerViewElements(this, view);
        }
        LinearListView list = new LinearListView(getContext());
        addView(list);
        for (int i = 0; i < card.children.size(); i++) {
            CardWithList.ListObject item = card.children.get(i);
            View row = card.setupChildView(i, item, inflater.inflate(card.getChildLayoutId(), list, false), list);
            list.addView(row);
            if (item instanceof CardWithList.DefaultListObject && ((CardWithList.DefaultListObject) item).listener != null) {
                CardWithList.OnItemClickListener listener = ((CardWithList.DefaultListObject) item).listener;
                int position = i;
                row.setOnClickListener(v -> listener.onItemClick(list, v, position, item));
            }
        }
    }

    public void replaceCard(CardWithList card) {
        setCard(card);
    }
}
