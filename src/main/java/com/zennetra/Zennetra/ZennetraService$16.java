/*
 * Handles the result of the home-header query. When data is present, it builds a HomeHeaderImage
 * from the top image's URL and path. It then posts that image on the service bus as the
 * HEADER_IMAGE home component, switching to the fragment's activity UI thread for the post. A
 * failure is only logged, so no event is posted.
 */
package com.zennetra.Zennetra;

import android.util.Log;

import elderio.HomeHeaderQuery;

import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.zennetra.Zennetra.activities.main.tabs.BaseFragment;
import com.zennetra.Zennetra.activities.main.tabs.RootHomeFragment;
import com.zennetra.Zennetra.events.HomeComponentEvent;
import com.zennetra.Zennetra.model.HomeHeaderImage;

import org.jetbrains.annotations.NotNull;

class ZennetraService$16 extends ApolloCall.Callback<HomeHeaderQuery.Data> {

    final ZennetraService service;
    final String methodName;
    final BaseFragment fragment;

    ZennetraService$16(ZennetraService service, String methodName, BaseFragment fragment) {
        this.service = service;
        this.methodName = methodName;
        this.fragment = fragment;
    }

    @Override
    public void onResponse(@NotNull Response<HomeHeaderQuery.Data> response) {
        if (response.data() != null) {
            Log.i(ZennetraService.TAG, "SUCCESS: " + methodName + " - " + response.data());

            HomeHeaderQuery.Top_image topImage = response.data().home_page().top_image();
            final HomeHeaderImage headerImage = new HomeHeaderImage(topImage.image_url(), topImage.url_path());
            // The post reaches the UI thread through the fragment's activity, so
            // fragment.mActivity must be set by the time the response arrives.
            fragment.mActivity.runOnUiThread(() -> service.getBus().post(new HomeComponentEvent(RootHomeFragment.Component.HEADER_IMAGE, headerImage)));
        }
    }

    @Override
    public void onFailure(@NotNull ApolloException e) {
        Log.i(ZennetraService.TAG, "FAILED: " + methodName);
    }
}
