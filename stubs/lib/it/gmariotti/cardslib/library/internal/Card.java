/*
 * Stand-in for the card list library's card, which no registry serves. Only the members the app
 * calls.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
    private final Context context;

    public Card(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
