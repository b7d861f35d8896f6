/*
 * Runs the startup sequence and decides where to go next. onPostCreate starts an empty-query
 * search and a location lookup, and a MarkerHolder event triggers the toggles request. If toggles
 * succeed, it restores the cart, authorizes or logs in with a stored token, and fetches shelves.
 * API callbacks and bus events set flags, and each one calls proceedWhenReady, which acts only
 * after toggles, authorization, location and shelves have all reported. Then it resolves a store
 * for the user's address or launches BootActivity directly, while failed toggles lead to
 * SplashErrorActivity; BootActivity's RESULT_OK closes this screen.
 */
package com.zennetra.Zennetra.activities.boot;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.BaseActivity;
import com.zennetra.Zennetra.analytics.AnalyticsTracker;
import com.zennetra.Zennetra.api.ZennetraAPI;
import com.zennetra.Zennetra.events.AddressListResponse;
import com.zennetra.Zennetra.events.MarkerHolder;
import com.zennetra.Zennetra.events.SingleAddressResponse;
import com.zennetra.Zennetra.events.StoreListResponse;
import com.zennetra.Zennetra.events.UserAuthEvent;
import com.zennetra.Zennetra.model.Address;
import com.zennetra.Zennetra.model.AvailableShelves;
import com.zennetra.Zennetra.model.TogglesModel;
import com.zennetra.Zennetra.model.User;
import com.zennetra.Zennetra.repository.AvailabilityRepository;
import com.zennetra.Zennetra.util.IterableTools;
import com.zennetra.Zennetra.util.NavTools;
import com.zennetra.Zennetra.util.StorageTools;
import com.zennetra.Zennetra.util.Tools;
import com.zennetra.Zennetra.util.UITools;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.survicate.surveys.Survicate;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.squareup.otto.Subscribe;

import javax.inject.Inject;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.GlobalScope;

public class SplashActivity extends BaseActivity {

    public static final String LOG_TAG = SplashActivity.class.getName();

    /**
     * The loaded, authorized and resolved flags mark that a step has reported; togglesSuccessful
     * and userLoaded carry the outcomes that proceedWhenReady checks.
     */
    private boolean togglesLoaded = false;
    private boolean togglesSuccessful = false;
    private boolean shelvesLoaded = false;
    private boolean shelvesSuccessful = false;
    private boolean authorized = false;
    private boolean userLoaded = false;
    private boolean locationResolved = false;


    @Inject
    public AvailabilityRepository availabilityRepository;

    /**
     * Empty unless the launching intent has EXTRA_CAPTURED_LINK; it is passed to the error screen
     * only when non-empty.
     */
    private String capturedLink = "";
    private FusedLocationProviderClient locationClient;

    /**
     * Each callback pairs a success and a failure handler that turn the response into a boolean
     * for the matching result method.
     */
    ZennetraAPI.RequestCallback<ZennetraAPI.Wrappers.Token> authorizeCallback
            = new ZennetraAPI.RequestCallback<>(this::onAuthorizeSuccess, this::onAuthorizeFailure);
    ZennetraAPI.RequestCallback<TogglesModel> togglesCallback
            = new ZennetraAPI.RequestCallback<>(this::onTogglesSuccess, this::onTogglesFailure);

    ZennetraAPI.RequestCallback<AvailableShelves> shelvesCallback
            = new ZennetraAPI.RequestCallback<>(this::onShelvesSuccess, this::onShelvesFailure);

    private void proceedWhenReady() {
        // If any of the four steps is still pending this returns without doing anything, so
        // whichever step reports last triggers the decision.
        if (togglesLoaded && authorized && locationResolved && shelvesLoaded) {
            // userLoaded is false after a failed authorize request, which lands on the error
            // screen just as failed toggles do.
            if (togglesSuccessful && userLoaded) {
                User user = App.getInstance().getCurrentUser();
                if (user != null) {
                    // Addresses are tried in this order: the user's default delivery address, then
                    // the first saved address if it is not null, then the app-wide fallback. For
                    // example, a user with no default and saved addresses [A, B] resolves the
                    // store for A.
                    Address address = App.getInstance().getDefaultAddressFallback();

                    if (user.getDefaultDeliveryAddress() != null) {
                        address = user.getDefaultDeliveryAddress();
                    } else if (Tools.notEmpty(user.getAllSavedAddresses()) && user.getAllSavedAddresses().get(0) != null) {
                        address = user.getAllSavedAddresses().get(0);
                    }

                    // With a valid position the presenter is asked for a store, and onStoresEvent
                    // launches BootActivity on either outcome; without coordinates or a presenter,
                    // BootActivity starts at once.
                    if (address.hasValidLatLng() && locationPresenter != null) {
                        locationPresenter.resolveStore(address.getLatitude(), address.getLongitude(), false);
                    } else {
                        Log.d(LOG_TAG, "No address found for user " + user.getUserId());
                        launchBootActivity();
                    }
                } else {
                    launchBootActivity();
                }

            } else {
                showErrorScreen(SplashErrorActivity.ErrorType.DEFAULT, capturedLink);
            }
        }
    }

    private void launchBootActivity() {
        if (locationPresenter != null) {
            locationPresenter.requestOverrideCategoryIds();
        }
        // The content page ids, kept for App.isContentPage; the request outlives this screen.
        if (availabilityRepository != null) {
            BuildersKt.launch(GlobalScope.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    (scope, continuation) -> availabilityRepository.getContentPageIds((Continuation) continuation));
        }
        // BootActivity returns RESULT_OK only when it actually starts the next screen, and
        // onActivityResult matches request code 666 to finish this screen at that point.
        startActivityForResult(new Intent(this, BootActivity.class), 666);
    }

    private void startLoading() {
        // Location starts here while toggles wait for the MarkerHolder event, so the two paths run
        // independently and meet in proceedWhenReady.
        App.getInstance().searchWithEmptyQuery();
        fetchLocation();
    }

    private void onAuthorizeSuccess(ZennetraAPI.Wrappers.Token response) {
        onAuthorizeResult(true);
    }

    private void onAuthorizeFailure(ZennetraAPI.ZennetraError error) {
        onAuthorizeResult(false);
    }

    private void onTogglesSuccess(TogglesModel response) {
        onTogglesResult(true);
    }

    private void onTogglesFailure(ZennetraAPI.ZennetraError err) {
        onTogglesResult(false);
    }

    private void onShelvesSuccess(AvailableShelves availableShelves) {
        onShelvesResult(true);
    }

    private void onShelvesFailure(ZennetraAPI.ZennetraError err) {
        onShelvesResult(false);
    }

    private void onLocationReceived(Location location) {
        // A missing fix, or a latitude or longitude of exactly 0, counts as no location: the flag
        // is set here instead of reverse geocoding.
        if (locationPresenter != null && location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
            locationPresenter.reverseGeocode(location.getLatitude(), location.getLongitude(), true);
        } else {
            UITools.shortToast("No location available");
            locationResolved = true;
            proceedWhenReady();
        }
    }

    private void onLocationFailed(Exception e) {
        UITools.shortToast("No location available");
        locationResolved = true;
        proceedWhenReady();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void fetchLocation() {
        int permissionFine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionCoarse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

        // Both fine and coarse must already be granted; otherwise only fine is requested, with
        // request code 12345 handled in onRequestPermissionsResult.
        if (permissionFine == PackageManager.PERMISSION_GRANTED && permissionCoarse == PackageManager.PERMISSION_GRANTED) {
            locationClient.getLastLocation()
                    .addOnSuccessListener(this, this::onLocationReceived)
                    .addOnFailureListener(this::onLocationFailed);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    12345);
        }
    }


    private void showErrorScreen(SplashErrorActivity.ErrorType type, String capturedLink) {

        Intent intent = new Intent(this, SplashErrorActivity.class);

        // With a null type no extras are added, so the captured link is dropped as well.
        if (type != null) {
            intent.putExtra(NavTools.EXTRA_SPLASH_ERROR, type);
            if (Tools.notEmpty(capturedLink)) {
                intent.putExtra(NavTools.EXTRA_CAPTURED_LINK, capturedLink);
            }
        }

        startActivity(intent);
        finish();
    }

    /**
     * Records the authorization result and proceeds once everything is loaded.
     *
     * @param authorized
     */
    public void onAuthorizeResult(boolean authorized) {
        // authorized only records that the request came back; the outcome goes to userLoaded, so a
        // failed authorize still lets proceedWhenReady run and show the error screen.
        this.authorized = true;
        this.userLoaded = authorized;

        proceedWhenReady();
    }

    public void onShelvesResult(boolean success) {
        // proceedWhenReady waits only on shelvesLoaded, so a failed shelves request does not hold
        // up startup.
        this.shelvesLoaded = true;
        this.shelvesSuccessful = success;

        proceedWhenReady();
    }

    public void fetchShelves() {

        if (zennetraApi != null) {
            zennetraApi.availableShelves(shelvesCallback);
        }

    }

    public void onTogglesResult(boolean success) {

        togglesLoaded = true;
        this.togglesSuccessful = success;

        if (success) {
            // An unsupported app version stops here: authorization and shelves are never
            // requested, and only the reboot-required error screen follows.
            if (App.getInstance().isOldSupportedVersion()) {
                showErrorScreen(SplashErrorActivity.ErrorType.REBOOT_REQUIRED, capturedLink);
            } else {
                if (App.getInstance().usesSurvicate()) {
                    Survicate.init(App.getInstance());
                    FirebaseCrashlytics.getInstance().setCustomKey("Survicate SDK init", "SplashActivity togglesCompleted");
                }
                // restores the stored cart
                if (StorageTools.hasCart()) {
                    App.getInstance().getCart().cart_items = StorageTools.getCart();
                }

                ensureAuthorized();
                fetchShelves();
            }
        } else {
            showErrorScreen(SplashErrorActivity.ErrorType.DEFAULT, capturedLink);
        }
    }


    /**
     * Creates a visitor token if the user doesn't have one.
     * <p>
     * Will proceed to logging in user if there is existing token in storage.
     */
    public void ensureAuthorized() {

        // A stored token goes straight to presenter login with no authorize request, so in this
        // path authorized is set by onUserEvent.
        if (StorageTools.getActiveToken() != null) {
            if (locationPresenter != null) {
                locationPresenter.loginWithToken();
            }
            return;
        }

        if (zennetraApi != null) {
            // The authorize response reaches onAuthorizeResult through authorizeCallback; with no
            // API client, presenter login is tried instead.
            zennetraApi.authorize(App.getInstance().getSearchQuery(), authorizeCallback);
        } else if (locationPresenter != null) {
            locationPresenter.loginWithToken();
        }
    }

    @Subscribe
    public void onAaidRetrieved(MarkerHolder markerHolder) {
        // The search query is used as the postal code for toggles; a null query or a missing API
        // client goes straight to the default error screen.
        String postalCode = App.getInstance().getSearchQuery();

        if (zennetraApi != null && postalCode != null) {
            zennetraApi.toggles(postalCode, togglesCallback);
        } else {
            showErrorScreen(SplashErrorActivity.ErrorType.DEFAULT, capturedLink);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result from BootActivity, such as when skipLaunch stops it from launching,
        // leaves this screen open.
        if (requestCode == 666 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Subscribe
    public void onCheckAddressesEvent(AddressListResponse addressListResponse) {
        if (addressListResponse.isSuccessful() && Tools.notEmpty(addressListResponse.addresses)) {
            Address defaultAddress = null;
            Address firstAddress = addressListResponse.addresses.get(0);

            // The loop has no break, so when several addresses are flagged default the last one
            // wins. With none flagged the first is used, and a null first entry means no override.
            for (Address address : addressListResponse.addresses) {
                if (address.isDefaultDelivery()) {
                    defaultAddress = address;
                }
            }

            defaultAddress = defaultAddress != null ? defaultAddress : firstAddress;
            if (defaultAddress != null) {
                App.getInstance().setOverrideAddress(defaultAddress);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        App.getInstance().setAppInForeground(true);

        attachNavigator();

        locationClient = LocationServices.getFusedLocationProviderClient(this);

        if (getIntent() != null) {
            if (getIntent().hasExtra(NavTools.EXTRA_CAPTURED_LINK)) {
                capturedLink = getIntent().getStringExtra(NavTools.EXTRA_CAPTURED_LINK);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Loading starts only after onCreate has set up the location client and the captured link
        // that it uses.
        startLoading();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 12345) {
            // Only the first result is read, matching the single fine-location request; an empty
            // result array, as from a cancelled dialog, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission Granted
                UITools.shortToast("Location granted");
                fetchLocation();
            } else {
                UITools.shortToast("Location denied");
                locationResolved = true;
                proceedWhenReady();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStop detaches the navigator, so it is attached again each time the screen comes back.
        attachNavigator();
    }

    @Override
    protected void onStop() {
        detachNavigator();
        super.onStop();
    }

    @Subscribe
    public void onStoresEvent(StoreListResponse drizResponse) {
        // A failed store lookup logs and still launches boot, so startup does not stall here.
        if (drizResponse.isSuccessful()) {
            launchBootActivity();
        } else {
            Log.d(LOG_TAG, "No stores available at this location");
            launchBootActivity();
        }
    }

    @Subscribe
    public void onUserEvent(UserAuthEvent userAuthEvent) {
        // authorized and userLoaded are set on every auth event, success or not, so any event here
        // counts as the login step finishing.
        authorized = true;
        if (userAuthEvent.isSuccessful()) {
            User user = App.getInstance().getCurrentUser();
            AnalyticsTracker.instance.trackUserIdDimension(SplashActivity.this, user);
            AnalyticsTracker.instance.syncZendeskIdentity(user);
            if (user != null && user.getEmail() != null) {
                // A user without an email is still passed to handleUserLogin, as an empty string.
                IterableTools.handleUserLogin(user.getEmail());
            } else {
                IterableTools.handleUserLogin("");
            }

            if (locationPresenter != null) {
                locationPresenter.requestFavorites(null);

                final User returnedUser = userAuthEvent.getUser();
                // Addresses and cards need the user carried by the event; favorites are requested
                // even when that user is null.
                if (returnedUser != null) {
                    locationPresenter.requestAddresses(returnedUser.getUserId());
                    locationPresenter.requestAllCards(returnedUser.getUserId());
                }
            }
        } else if (userAuthEvent.getLoading()) {
            UITools.shortToast(getString(R.string.login_error_unknown_user));
        } else if (userAuthEvent.getGuest()) {
            Log.i(LOG_TAG, "Unknown error - maybe just invalid / expired / missing token");
        } else if (userAuthEvent.getNewUser()) {
            StorageTools.clearToken();
        } else if (userAuthEvent.getLoggedIn()) {
            UITools.shortToast(getString(R.string.login_rate_limit_hit));
        }

        userLoaded = true;
        proceedWhenReady();
    }

    @Subscribe
    public void onUserLocationChangeEvent(SingleAddressResponse singleAddressResponse) {
        // Any SingleAddressResponse marks location as resolved, whatever it contains.
        locationResolved = true;
        proceedWhenReady();
    }

    @Override
    public String getScreenName() {
        return "Splash Screen";
    }
}
