/*
 * Subclasses get their working state from onCreate, so any helper here that touches
 * zennetraService, mBus or mImm needs super.onCreate to have run first. After that, registerBus
 * and unregisterBus bracket the subclass's subscriber lifetime, and onResume does the per-resume
 * analytics work. requestEtas and the deprecated store and session helpers read the current
 * address and stores from App and pass them to the injected service.
 */
package com.zennetra.Zennetra.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.appsee.Appsee;
import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.ZennetraService;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.boot.SplashActivity;
import com.zennetra.Zennetra.analytics.AnalyticsHelper;
import com.zennetra.Zennetra.injection.DaggerBusComponent;
import com.zennetra.Zennetra.injection.DaggerZennetraInjectionComponent;
import com.zennetra.Zennetra.model.Address;
import com.zennetra.Zennetra.util.Tools;
import com.zennetra.Zennetra.util.UITools;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.squareup.otto.Bus;

import javax.inject.Inject;

/**
 * Base for app activities. It injects ZennetraService, holds the event bus and input-method manager,
 * sets the recents-screen icon and colour, and reports screen views on resume.
 */
public class ZennetraBaseActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = ZennetraBaseActivity.class.getName();

    @Inject
    public ZennetraService zennetraService;

    public Bus mBus;
    protected InputMethodManager mImm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must happen before anything uses zennetraService, such as requestEtas.
        DaggerZennetraInjectionComponent.create().inject(this);
        mBus = DaggerBusComponent.create().provideBus();

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.logo_zennetra_orange);
        // A null label leaves the recents entry with its default label, so only the icon and the
        // white colour are overridden.
        ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(null, icon, getResources().getColor(R.color.white));
        setTaskDescription(taskDescription);
        icon.recycle();

        mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    /**
     * An IllegalArgumentException from the bus is logged and swallowed, so callers never see it.
     */
    protected void registerBus() {
        try {
            mBus.register(this);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Unregistering an object the bus does not hold throws IllegalArgumentException; it is logged
     * rather than rethrown, so an unbalanced call does not crash the activity.
     */
    public void unregisterBus() {
        try {
            mBus.unregister(this);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Displays/hides the loading overlay
     *
     * @param loading true displays the loading overlay, false hides it
     */
    public void showLoading(boolean loading) {
        Log.d(TAG, this.getLocalClassName() + ".showLoading: " + loading);

        View loadingOverlay = findViewById(R.id.loadingProgress);

        // Layouts without R.id.loadingProgress make this a no-op. The overlay is marked sensitive
        // for session recording on every call, whether it is shown or hidden.
        if (loadingOverlay != null) {
            Appsee.markViewAsSensitive(loadingOverlay);
            if (loading) {
                loadingOverlay.setVisibility(View.VISIBLE);
            } else {
                loadingOverlay.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Displays/hides the loading overlay on search screen
     *
     * @param loading true displays the loading overlay, false hides it
     */
    public void showSearchScreenLoading(boolean loading) {
        Log.d(TAG, this.getLocalClassName() + ".showSearchScreenLoading: " + loading);

        View searchLoadingOverlay = findViewById(R.id.searchLoadingProgress);

        if (loading) {
            searchLoadingOverlay.setVisibility(View.VISIBLE);
        } else {
            searchLoadingOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Each call creates a Handler on the calling thread's Looper, so the runnable later runs on
     * that same thread; when called from the UI thread, it runs there after delayMillis.
     */
    public void delayed(Runnable runnable, long delayMillis) {
        Handler handler = new Handler();
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * The runnable has no delay, but it is queued behind messages already on this thread's queue
     * rather than run inline.
     */
    protected void delayed(Runnable runnable) {
        Handler handler = new Handler();
        handler.post(runnable);
    }

    public boolean isLoading() {
        Boolean result = findViewById(R.id.loadingProgress).getVisibility() == View.VISIBLE;
        Log.d(TAG, this.getLocalClassName() + ".isLoading: " + result);
        return result;
    }

    public InputMethodManager getImm() {
        return mImm;
    }

    public void requestEtas() {
        // Old ETAs are cleared first, so they are gone even when no new request is sent. A request
        // goes out only when App has at least one store and an address; with stores loaded but a
        // null address, for example, no ETAs remain.
        App.get().clearEtas();
        Address address = App.get().getAddressForStoreResolution();

        if (Tools.notEmpty(App.get().getStores()) && address != null) {
            zennetraService.eta(address);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The advertising id is sent only when it is non-empty and getSetAAID reports false;
        // hasSetAAID is called straight after the send.
        String AAID = App.get().getAdvertiserId();
        if (AAID != null && !AAID.isEmpty() && !App.get().getSetAAID()) {
            AnalyticsHelper.INSTANCE.setAAID(this, AAID);
            App.get().hasSetAAID();
        }

        // An empty name or "Splash Screen" suppresses the screen-view event; the default "Base
        // Activity" is reported as is.
        if (Tools.notEmpty(getScreenName()) && !getScreenName().equals("Splash Screen")) {
            AnalyticsHelper.INSTANCE.setScreenViewForTracking(getApplicationContext(), getScreenName(), App.get().getCurrentlySelectedCountryCode());
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e(TAG, "onConnectionFailed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
        UITools.shortToast("Could not connect to Google API Client: Error " + connectionResult.getErrorCode());
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "Google API connection suspended");
    }

    @Deprecated
    protected boolean checkIfAppWasKilled() {
        // Returns true after redirecting to the splash screen and finishing, so callers should stop
        // their setup. (SplashActivity, which never checks, is a BaseActivity, not one of these.)
        return verifyData();
    }

    /**
     * CLEAR_TOP clears any activities above an existing SplashActivity in the task and brings it
     * forward, instead of stacking a second splash.
     */
    @Deprecated
    private void autoLogout() {
        Log.d(TAG, "auto logout");
        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Deprecated
    private boolean verifyData() {
        boolean appWasNotKilled = App.get().checkIfAppWasNotKilled();
        Log.d(TAG, "app is: " + appWasNotKilled);
        if (!appWasNotKilled) {
            autoLogout();
            // The activity finishes right after starting the splash screen, so back navigation
            // does not return to it.
            finish();
            return true;
        }
        return false;
    }

    @Deprecated
    protected void reloadZennetraStore() {
        Address address = App.get().getAddressForStoreResolution();
        zennetraService.storeResolve(address.getLatitude(), address.getLongitude(), false);
    }

    @Deprecated
    protected String getTimeRange(String wholeString) {
        String[] split = wholeString.split(",");
        return split[split.length - 1];
    }

    protected Context getContext() {
        return this;
    }

    /**
     * Subclasses override this, and onResume reports whatever it returns.
     */
    public String getScreenName() {
        return "Base Activity";
    }
}
