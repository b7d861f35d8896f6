/*
 * Shared screen behaviour for the app's activities. It provides a loading overlay with optional
 * delayed text, a search progress bar, event-bus registration, search and screen-view analytics on
 * every resume, and Google API client callbacks that log failures and show them in a toast. The
 * bus, location client and API fields are filled by injection, which HiltBaseActivity runs when
 * the context becomes available during super.onCreate. Subclasses override getScreenName to
 * control analytics, and they pair attachNavigator with detachNavigator across onResume and
 * onPause. The loading timer is state shared between setLoadingWithText and onDestroy; onDestroy
 * cancels it so no delayed text is posted after the screen is gone.
 */
package com.zennetra.Zennetra.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.ZennetraApiClient;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.boot.SplashActivity;
import com.zennetra.Zennetra.analytics.AnalyticsTracker;
import com.zennetra.Zennetra.api.ZennetraAPI;
import com.zennetra.Zennetra.model.Address;
import com.zennetra.Zennetra.util.Tools;
import com.zennetra.Zennetra.util.UITools;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Timer;
import java.util.TimerTask;

import com.squareup.otto.Bus;

/**
 * Base for the app's screens. Fields navigatorHolder, locationPresenter and zennetraApi are set by
 * BaseActivityMembersInjector during injection. This class also receives the Google API client's
 * connection callbacks and failures.
 */
public class BaseActivity extends HiltBaseActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = BaseActivity.class.getName();

    protected Bus navigatorHolder;
    protected ZennetraApiClient locationPresenter;
    protected ZennetraAPI zennetraApi;

    /**
     * Keyboard service looked up in onCreate; it is null before then.
     */
    protected InputMethodManager inputMethodManager;
    /**
     * Holds at most one pending timer that reveals the delayed loading text. It is replaced on
     * each delayed call and cancelled when loading stops or the activity is destroyed.
     */
    private Timer loadingTimer = null;

    @Deprecated
    private boolean logoutIfSignedOut() {
        boolean isAllowed = App.getInstance().isDebugAllowed();
        Log.d(TAG, "app is: " + isAllowed);
        if (!isAllowed) {
            navigateToSplash();
            finish();
            return true;
        } else {
            return false;
        }
    }

    @Deprecated
    private void navigateToSplash() {
        Log.d(TAG, "auto logout");
        Intent i = new Intent(getApplicationContext(), SplashActivity.class);
        // CLEAR_TOP brings an existing splash instance in the task to the top and removes the
        // activities above it, instead of stacking another copy.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    public void setSearchLoadingVisible(boolean visible) {
        // Expects the layout to contain searchLoadingProgress. GONE is used rather than INVISIBLE
        // so the bar gives up its space when hidden.
        View progressBar = findViewById(R.id.searchLoadingProgress);
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void detachNavigator() {
        try {
            // Otto throws IllegalArgumentException when asked to unregister an object that is not
            // registered. Calling this twice, or without attachNavigator first, therefore only
            // logs.
            navigatorHolder.unregister(this);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        int errorCode = connectionResult.getErrorCode();
        // The error code goes into the user-facing toast as well as the log.
        Log.e(TAG, "onConnectionFailed: ConnectionResult.getErrorCode() = " + errorCode);
        UITools.shortToast("Could not connect to Google API Client: Error " + errorCode);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "Google API connection suspended");
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onDestroy() {
        if (loadingTimer != null) {
            loadingTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracks the stored search query only when one exists and the app does not report the
        // search as cleared, then sets the app's search flag.
        String searchQuery = App.getInstance().getSearchQuery();
        if (searchQuery != null && !searchQuery.isEmpty() && !App.getInstance().isSearchClear()) {
            AnalyticsTracker.instance.trackAdvertisingIdDimensions(this, searchQuery);
            App.getInstance().setSearchFlagOn();
        }
        // The splash screen is left out of screen-view tracking by its name, so a subclass
        // returning "Splash Screen" is never reported. Names that Tools.notEmpty rejects are
        // skipped too.
        if (Tools.notEmpty(getScreenName()) && !getScreenName().equals("Splash Screen")) {
            AnalyticsTracker.trackScreenView(getApplicationContext(), getScreenName(), App.getInstance().getCountryCode());
        }
    }

    @Deprecated
    protected boolean logoutUnlessSplash() {
        if (!(this instanceof SplashActivity)) {
            return logoutIfSignedOut();
        } else {
            return false;
        }
    }

    public boolean isLoading() {
        // Reads the overlay's progress view directly, so the answer reflects both setLoading calls
        // and any other code that toggles that view.
        boolean isLoading = findViewById(R.id.loading_progress).getVisibility() == View.VISIBLE;
        Log.d(TAG, getLocalClassName() + ".isLoading: " + isLoading);

        return isLoading;
    }

    protected void attachNavigator() {
        // Registration errors from the bus are logged rather than rethrown.
        try {
            navigatorHolder.register(this);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.toString());
        }
    }

    @Deprecated
    protected void updateLocationFromAddress() {
        // Uses the app's stored delivery address rather than any selection made on screen.
        Address address = App.getInstance().getDeliveryAddress();

        locationPresenter.resolveStore(address.getLatitude(), address.getLongitude(), false);
    }

    public void reloadSelectedAddress() {

        // ETAs are cleared first, so stale values are gone even when no new request is sent
        // because there are no active stores or no delivery address.
        App.getInstance().clearEtas();
        Address selectedAddress = App.getInstance().getDeliveryAddress();
        if (Tools.notEmpty(App.getInstance().getActiveStores()) && selectedAddress != null) {
            locationPresenter.requestEta(selectedAddress);
        }

    }

    public String getScreenName() {
        // Analytics screen name, reported by onResume on every resume; subclasses override it.
        return "Base Activity";
    }

    public void setLoading(boolean isLoading) {
        // No text and a zero delay mean no timer is started, so this only shows or hides the
        // spinner.
        setLoadingWithText(isLoading, null, 0);
    }
    public void setLoadingWithText(boolean isLoading, String text, long delay) {
        // Each view lookup is null-checked, so a screen whose layout lacks the loading overlay
        // ignores this call.
        View loadingLayout = findViewById(R.id.loading_layout);
        if (loadingLayout != null) {
            View progressView = loadingLayout.findViewById(R.id.loading_progress);
            TextView loadingText = (TextView) loadingLayout.findViewById(R.id.loading_text);
            if (progressView != null) {
                if (isLoading) {
                    progressView.setVisibility(View.VISIBLE);

                    // Delayed text needs both a positive delay and non-empty text. For example,
                    // setLoadingWithText(true, "Finding stores", 3000) shows the spinner now and
                    // the text 3000 ms later, while a delay of 0 leaves the text view as it was.
                    if (delay > 0 && Tools.notEmpty(text)) {
                        // Any earlier timer is cancelled and the text hidden first, so a second
                        // call restarts the delay instead of showing an older message.
                        if (loadingTimer != null) {
                            loadingTimer.cancel();
                            loadingTimer = null;
                        }
                        if (loadingText != null) {
                            loadingText.setText("");
                            loadingText.setVisibility(View.GONE);
                        }

                        // show the loading text only once the delay has passed
                        loadingTimer = new Timer();
                        loadingTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Timer runs its task on a background thread, so the view update
                                // is posted to the UI thread.
                                runOnUiThread(() -> {
                                    if (loadingText != null) {
                                        loadingText.setText(text);
                                        loadingText.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }, delay);
                    }
                } else {
                    // Stopping also cancels a pending timer, so text from an earlier delayed call
                    // cannot appear after loading has ended.
                    progressView.setVisibility(View.GONE);
                    if (loadingTimer != null) {
                        loadingTimer.cancel();
                        loadingTimer = null;
                    }
                    if (loadingText != null) {
                        loadingText.setText("");
                        loadingText.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Returns this activity; subclasses can override it to supply another context.
     */
    protected Context getActivityContext() {
        return this;
    }
}
