package de.teldatix.android.eyeguidecf.data.db.model.search;

import de.teldatix.android.eyeguidecf.core.data.model.base.Item;

/**
 * A word of the search word list (WORDLIST) offered while the user types.
 */
public class SearchSuggestion implements Item {
    private final String term;

    public SearchSuggestion(String term) {
        this.term = term;
    }

    @Override
    public String getId() {
        return term;
    }

    @Override
    public String getTitle() {
        return term;
    }

    public String getTerm() {
        return term;
    }
}
