package com.zenbedor.ui.search;

/**
 * Runs a search for a word picked on a search page.
 */
public interface SearchDelegate {
    /**
     * key is the word picked on the search page.
     */
    void search(String key);
}
