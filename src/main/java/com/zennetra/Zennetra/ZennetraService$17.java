/*
 * Handles the result of the home-gifting query. When the data holds a mobile secondary banner, it
 * becomes a HomeGiftingImage. That image is stored in App as the gifting guide at once and then
 * posted on the service bus as the GIFTING home component from the fragment's activity UI thread.
 * A missing banner, null data or a failure only produces a log line.
 */
package com.zennetra.Zennetra;

import android.util.Log;

import elderio.HomeGiftingQuery;

import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.zennetra.Zennetra.activities.main.tabs.BaseFragment;
import com.zennetra.Zennetra.activities.main.tabs.RootHomeFragment;
import com.zennetra.Zennetra.events.HomeComponentEvent;
import com.zennetra.Zennetra.model.HomeGiftingImage;

import org.jetbrains.annotations.NotNull;

class ZennetraService$17 extends ApolloCall.Callback<HomeGiftingQuery.Data> {

    final ZennetraService service;
    final String methodName;
    final BaseFragment fragment;

    ZennetraService$17(ZennetraService service, String methodName, BaseFragment fragment) {
        this.service = service;
        this.methodName = methodName;
        this.fragment = fragment;
    }

    @Override
    public void onResponse(@NotNull Response<HomeGiftingQuery.Data> response) {
        if (response.data() != null) {
            Log.i(ZennetraService.TAG, "SUCCESS: " + methodName + " - " + response.data());

            HomeGiftingQuery.Secondary_banner_mobile topImage = response.data().home_page().secondary_banner_mobile();
            if (topImage != null) {
                final HomeGiftingImage giftingImage = new HomeGiftingImage(topImage.image_url(), topImage.url_path());
                // The guide is stored on the callback's own thread before the UI-thread post is
                // queued, so it is already in App when GIFTING subscribers receive the event.
                App.get().setGiftingGuide(giftingImage);
                fragment.mActivity.runOnUiThread(() -> service.getBus().post(new HomeComponentEvent(RootHomeFragment.Component.GIFTING, giftingImage)));
            }
        }
    }

    @Override
    public void onFailure(@NotNull ApolloException e) {
        Log.i(ZennetraService.TAG, "FAILED: " + methodName);
    }
}
