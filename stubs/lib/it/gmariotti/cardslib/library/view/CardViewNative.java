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

import i.a.a.a.f.a_2;
import it.gmariotti.cardslib.library.prototypes.LinearListView;

public class CardViewNative extends LinearLayout {
    private a_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public a_2 getCard() {
        return card;
    }

    public void setCard(a_2 card) {
        this.card = card;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (card.header != null) {
            View view = inflater.inflate(card.header.innerLayout, this, false);
            addView(view);
            card.header.m(this, view);
        }
        LinearListView list = new LinearListView(getContext());
        addView(list);
        for (int i = 0; i < card.children.size(); i++) {
            a_2.d_2 item = card.children.get(i);
            View row = card.V(i, item, inflater.inflate(card.E(), list, false), list);
            list.addView(row);
            if (item instanceof a_2.b_2 && ((a_2.b_2) item).listener != null) {
                a_2.e listener = ((a_2.b_2) item).listener;
                int position = i;
                row.setOnClickListener(v -> listener.a(list, v, position, item));
            }
        }
    }

    /** Replaces the card. */
    public void m(a_2 card) {
        setCard(card);
    }
}
