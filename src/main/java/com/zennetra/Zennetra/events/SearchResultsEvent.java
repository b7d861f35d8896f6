/*
 * Pairs a list of search results with the query that produced them.
 */
package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.SearchResultsModel;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsEvent {

    private List<SearchResultsModel> searchResults;
    private String query;

    public SearchResultsEvent(List<SearchResultsModel> results, String query) {
        this.searchResults = results;
        this.query = query;
    }

    public List<SearchResultsModel> getSearchResults() {
        // A null list is replaced by an empty one on first read and kept, so callers can iterate
        // without a null check.
        if (searchResults == null) {
            searchResults = new ArrayList<>();
        }

        return searchResults;
    }

    public String getQuery() {
        return query;
    }
}
