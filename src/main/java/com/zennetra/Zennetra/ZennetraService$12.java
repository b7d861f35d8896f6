/*
 * Handles the result of the home-collections GraphQL query for one fragment. When a response has
 * data and at least one collection, each entry is mapped into a Collection model. The finished
 * list is then posted on the service's bus as the COLLECTION home component and passed to
 * App.updateCollections, both on the fragment's activity UI thread. A failure logs the method name
 * and hands App an empty list instead.
 */
package com.zennetra.Zennetra;

import android.util.Log;

import elderio.HomeCollectionsQuery;

import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.zennetra.Zennetra.activities.main.tabs.BaseFragment;
import com.zennetra.Zennetra.activities.main.tabs.RootHomeFragment;
import com.zennetra.Zennetra.events.HomeComponentEvent;
import com.zennetra.Zennetra.model.Collection;
import com.zennetra.Zennetra.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class ZennetraService$12 extends ApolloCall.Callback<HomeCollectionsQuery.Data> {

    final ZennetraService service;
    final String methodName;
    final BaseFragment fragment;

    ZennetraService$12(ZennetraService service, String methodName, BaseFragment fragment) {
        this.service = service;
        this.methodName = methodName;
        this.fragment = fragment;
    }

    @Override
    public void onResponse(@NotNull Response<HomeCollectionsQuery.Data> response) {
        // A response with null data or an empty collection list is dropped after no logging and no
        // update, unlike onFailure, which still calls updateCollections.
        if (response.data() != null && Tools.notEmpty(response.data().home_page().collections())) {
            Log.i(ZennetraService.TAG, "SUCCESS: " + methodName + " - " + response.data());

            List<HomeCollectionsQuery.Collection> responseCollections = response.data().home_page().collections();
            // The list is built completely here, before the UI-thread lambda runs, and is final so
            // the lambda can capture it.
            final List<Collection> collectionList = new ArrayList<>();

            for (HomeCollectionsQuery.Collection responseCollection : responseCollections) {
                Collection collection = new Collection(responseCollection.image_url(), responseCollection.title(), responseCollection.url_path());
                collectionList.add(collection);
            }

            fragment.mActivity.runOnUiThread(() -> {
                service.getBus().post(new HomeComponentEvent(RootHomeFragment.Component.COLLECTION, collectionList));
                App.get().updateCollections(fragment, collectionList);
            });
        }
    }

    @Override
    public void onFailure(@NotNull ApolloException e) {
        Log.i(ZennetraService.TAG, "FAILED: " + methodName);
        fragment.mActivity.runOnUiThread(() -> App.get().updateCollections(fragment, new ArrayList<>()));
    }
}
