/*
 * Picks the first real screen and closes itself during onCreate. It sets up place lookup, locks
 * portrait, passes the user id to initForter and refreshes the push token. It then opens
 * MainActivity in a fresh task for a signed-in user, or OnboardActivity otherwise. Unless
 * FeatureFlags.skipLaunch is set, it starts that screen and returns RESULT_OK, which its caller
 * uses to close; it always finishes.
 */
package com.zennetra.Zennetra.activities.boot;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.FeatureFlags;
import com.zennetra.Zennetra.activities.main.MainActivity;
import com.zennetra.Zennetra.model.User;
import com.zennetra.Zennetra.push.ZennetraMessagingService;
import com.zennetra.Zennetra.util.PlaceTools;
import com.google.android.libraries.places.api.Places;

public class BootActivity extends BaseBootActivity {
    public static final String LOG_TAG = BootActivity.class.getName();

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        PlaceTools.init();
        // Create a new Places client instance.
        Places.createClient(this);


        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (IllegalStateException e) {
            Log.e(LOG_TAG, e.toString());
        }

        User user = App.getInstance().getCurrentUser();
        // With no current user, initForter gets an empty string instead of an id.
        String forterId = user != null ? String.valueOf(user.getUserId()) : "";
        App.getInstance().initForter(forterId, App.getInstance().getSearchQuery());

        if (locationPresenter != null) {
            ZennetraMessagingService.updateFirebaseToken(locationPresenter);
        }

        Intent intent;
        if (user != null) {
            App.getInstance().setOverrideAddress(user.getDefaultDeliveryAddress());
            // New-task plus clear-task removes the splash and boot screens from the back stack, so
            // Back from the main screen leaves the app.
            intent = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            intent = new Intent(this, OnboardActivity.class);
        }

        if (!FeatureFlags.skipLaunch) {
            startActivity(intent);
            setResult(Activity.RESULT_OK);
        }
        finish();

    }

    @Override
    protected void onStart() {
        super.onStart();
        setVisible(true);
    }

    @Override
    public String getScreenName() {
        return "Boot Screen";
    }

}
