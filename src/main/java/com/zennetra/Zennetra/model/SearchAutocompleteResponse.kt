/*
 * Holds the "results" array of autocomplete matches, defaulting to an empty list when the key is
 * absent.
 */
package com.zennetra.Zennetra.model

import com.google.gson.annotations.SerializedName

class SearchAutocompleteResponse(
        @SerializedName("results")
        val results: List<SearchResultsModel> = emptyList()
)
