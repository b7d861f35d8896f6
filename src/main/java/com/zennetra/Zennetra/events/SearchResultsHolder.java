/*
 * Pairs a search query with its result list, both given at construction and read back through
 * getters.
 */
package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.SearchResultsModel;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsHolder {

	private List<SearchResultsModel> searchResults;
	private String query;

	public SearchResultsHolder(List<SearchResultsModel> searchResults, String query) {
		this.searchResults = searchResults;
		this.query = query;
	}

	/**
	 * @return the query
	 */
	public String getQuery() {
		return query;
	}

	/**
	 * @return the searchResults
	 */
	public List<SearchResultsModel> getSearchResults() {
		// A null list is replaced with an empty one on the first read and stored, so later calls
		// return that same list instead of null. For example, new SearchResultsHolder(null,
		// "x").getSearchResults() returns an empty list.
		if (searchResults == null)
			searchResults = new ArrayList<SearchResultsModel>();
		return searchResults;
	}
}
