/*
 * Converts the recent-search list to and from a JSON array with Gson, routed through
 * GsonInstrumentation, and builds a search deep link from a query string.
 */
package com.zennetra.Zennetra.util;

import android.util.Log;

import com.zennetra.Zennetra.model.RecentSearch;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Instrumented
public class SearchTools {

    public static final String TAG = SearchTools.class.getName();

    /**
     * If serialization throws, the error is logged and "" is returned.
     */
    public static String recentSearchesToString(List<RecentSearch> recentSearches){
        String recentSearchString = "";

        try{
            recentSearchString = GsonInstrumentation.toJson(new Gson(), recentSearches);
        } catch (Exception e){
            Log.e(TAG, e.toString());
        }

        return recentSearchString;
    }

    /**
     * The query is appended unchanged, with no URL encoding.
     */
    public static String queryToUrl(String searchQuery){
        return "shopapp:///search?q="
                + searchQuery;
    }

    /**
     * A null or zero-length parsed array becomes an empty list rather than null. Parse errors are
     * not caught here, unlike in the writer.
     */
    public static List<RecentSearch> stringToRecentSearches(String recentSearchString){
        List<RecentSearch> recentSearches = new ArrayList<>();
        RecentSearch[] recentSearchesArray = GsonInstrumentation.fromJson(new Gson(), recentSearchString, RecentSearch[].class);

        if(recentSearchesArray != null && recentSearchesArray.length > 0) {
            recentSearches = new ArrayList<>(Arrays.asList(recentSearchesArray));
        }
        return recentSearches;
    }
}
