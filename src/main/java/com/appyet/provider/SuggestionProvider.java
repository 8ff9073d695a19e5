/*
 * Registers the store of recent searches under AUTHORITY and lets the platform base class do all
 * reading and writing of suggestions.
 */
package com.appyet.provider;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Keeps the recent searches that the feed list's search field suggests.
 */
public class SuggestionProvider extends SearchRecentSuggestionsProvider {
    public static final String AUTHORITY = "com.betting.tips.prediction.suggestion.provider";

    public SuggestionProvider() {
        // DATABASE_MODE_QUERIES keeps only the query text, one line per suggestion, and must match
        // the mode that searches are saved with.
        setupSuggestions(AUTHORITY, DATABASE_MODE_QUERIES);
    }
}
