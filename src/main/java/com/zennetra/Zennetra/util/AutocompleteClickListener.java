/*
 * Links an address autocomplete field to Google Places predictions and turns a chosen prediction
 * into an Address for the caller. A prediction is picked by tapping it, or by pressing Done or
 * Next, which takes the first one. Both routes go through selectAutocompleteItem, which logs
 * analytics, hides the keyboard, clears the form error and requests place details by ID. The
 * asynchronous result reaches mUpdateLocationCallback, which builds the Address and hands it to
 * the callback. The constructor must inject before it reads the API client from LocationUtil.
 */
package com.zennetra.Zennetra.util;

import androidx.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.ZennetraBaseActivity;
import com.zennetra.Zennetra.adapters.PlaceAutocompleteAdapter;
import com.zennetra.Zennetra.analytics.AnalyticsHelper;
import com.zennetra.Zennetra.customviews.BorderedFormLayout;
import com.zennetra.Zennetra.injection.DaggerZennetraInjectionComponent;
import com.zennetra.Zennetra.model.Address;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import javax.inject.Inject;

public class AutocompleteClickListener implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

    public static final String TAG = AutocompleteClickListener.class.getName();

    private PlaceAutocompleteAdapter mAdapter;

    private GoogleApiClient mGoogleApiClient;

    private ClearableAutoCompleteTextView mClearableTextView;

    @Inject
    protected LocationUtil mLocationUtil;

    private AutocompleteUpdateAddressFieldsInterface mCallback;
    private ZennetraBaseActivity mBaseActivity;
    private BorderedFormLayout mFormLayout;

    /**
     * updateAddressFields gets each resolved place, clearAddress runs when the clear icon is
     * tapped, and keysDismissed runs whenever this class hides the keyboard.
     */
    public interface AutocompleteUpdateAddressFieldsInterface {
        void updateAddressFields (Address a);
        void clearAddress ();
        void keysDismissed ();
    }

    public AutocompleteClickListener(ZennetraBaseActivity baseActivity,
                                     ClearableAutoCompleteTextView clearableTextView,
                                     BorderedFormLayout formLayout,
                                     final AutocompleteUpdateAddressFieldsInterface callback) {
        // Injection must come first, because mLocationUtil is null until this line and is read
        // just below for the Google API client.
        DaggerZennetraInjectionComponent.create().inject(this);

        mClearableTextView = clearableTextView;
        mBaseActivity = baseActivity;
        mFormLayout = formLayout;
        mCallback = callback;

        mGoogleApiClient = mLocationUtil.getApiClient();

        mClearableTextView.setOnEditorActionListener(this);

        // Replaces the text view's default clear listener, so tapping the clear icon only calls
        // clearAddress and the view no longer empties its own text.
        mClearableTextView.setOnClearListener(new ClearableAutoCompleteTextView.OnClearListener() {
            @Override
            public void onClear() {
                callback.clearAddress();
            }
        });

        mClearableTextView.setShowSoftInputOnFocus(true);

        AutocompleteFilter.Builder builder = new AutocompleteFilter.Builder();
        builder.setTypeFilter(2);

        mAdapter = new PlaceAutocompleteAdapter(mBaseActivity, builder.build(), null);

        // Installed on the text view so its dropdown lists this adapter's predictions.
        mClearableTextView.setAdapter(mAdapter);

    }

    private LatLngBounds getBounds (Address a, int radius) // radius should be in meters
    {
        // Kilometers per degree of longitude at this latitude
        double kmPerLngDegree = Math.cos(Math.toRadians(a.latitude)) * 110.572833;
        double radiusKm = radius / 1000.0;
        double latDelta = radiusKm / 110.574235;
        double lngDelta = radiusKm / kmPerLngDegree;

        double minLat = a.latitude - latDelta;
        double minLng = a.longitude - lngDelta;
        double maxLat = a.latitude + latDelta;
        double maxLng = a.longitude + lngDelta;

        Log.d(TAG, "Min: " + Double.toString(minLat) + "," + Double.toString(minLng));
        Log.d(TAG, "Max: " + Double.toString(maxLat) + "," + Double.toString(maxLng));

        return new LatLngBounds(new LatLng(minLat, minLng), new LatLng(maxLat, maxLng));
    }

    @Override
    public void onItemClick(AdapterView<?> av, View view, int position, long id) {
        Log.d(TAG, "Clicked result #" + position);
        selectAutocompleteItem(position, true);
    }

    /**
     * Keyboard path into selection. It does nothing when the field is empty, so blank input never
     * resolves a place.
     */
    public void onItemEnter(int position) {
        Log.d(TAG, "Entered result #" + position);
        final String text = mClearableTextView.getText().toString();
        if(!text.isEmpty()) {
            selectAutocompleteItem(position, false);
        }
    }

    private void selectAutocompleteItem(int position, boolean isClick) {
        // Reads the prediction at the given position. Its full text, unstyled because null is
        // passed, is used only for logging and analytics.
        final AutocompletePrediction item = (AutocompletePrediction) mClearableTextView.getAdapter().getItem(position);
        final String placeID = item.getPlaceId();
        final CharSequence primaryText = item.getFullText(null);

        Log.i(TAG, "Autocomplete item selected: " + primaryText);

        // isClick tells analytics whether the choice came from a tap or from the keyboard action.
        AnalyticsHelper.INSTANCE.gaAddressAutocompleteClicked(mBaseActivity, isClick, primaryText.toString());

        mBaseActivity.getImm().hideSoftInputFromWindow(mClearableTextView.getWindowToken(), 0);
        mCallback.keysDismissed();

        // Clears any earlier validation error, such as the one onEditorAction sets for empty
        // input.
        mFormLayout.setError("");

        // Asynchronous lookup: the result reaches mUpdateLocationCallback after this method has
        // returned.
        PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeID);
        placeResult.setResultCallback(mUpdateLocationCallback);
    }

    /**
     * Releases the PlaceBuffer on every path: error, empty and success. On success it takes only
     * the first place, frozen so it stays usable apart from the buffer, and passes the built
     * Address to updateAddressFields.
     */
    private ResultCallback<PlaceBuffer> mUpdateLocationCallback = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(@NonNull PlaceBuffer places) {
            if (!places.getStatus().isSuccess()) {
                // Callback returned error
                Log.e(TAG, "Place query did not complete. Error: " +
                        places.getStatus().toString());
                places.release();
                return;
            }
            // Get the Place object from the buffer.
            if (places.getCount() > 0) {
                try {
                    final Place place = places.get(0).freeze();
                    Address address = Tools.buildAddress(Tools.getPlaceInfo(place));
                    mCallback.updateAddressFields(address);
                } catch (IllegalStateException e) {
                    Log.e(TAG, mBaseActivity.getString(R.string.address_locator_placebuffer_error));
                    UITools.shortToast(mBaseActivity, mBaseActivity.getString(R.string.address_locator_placebuffer_error));
                    Crashlytics.logException(e);
                    places.release();
                    return;
                }
                places.release();
            } else {
                Log.e(TAG, mBaseActivity.getString(R.string.address_locator_placebuffer_empty));
                UITools.shortToast(mBaseActivity, mBaseActivity.getString(R.string.address_locator_placebuffer_empty));
                places.release();
            }
        }
    };

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only Done and Next are handled. Returning true consumes them, and false passes every
        // other action on.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
            Log.d(TAG, "Hit enter to pick first result");
            if (!v.getText().toString().isEmpty()) {
                // Relies on the text view's item click listener being an
                // AutocompleteClickListener, otherwise the cast fails. The call goes to that
                // listener, which may be another instance than this one.
                AutocompleteClickListener listener = (AutocompleteClickListener) mClearableTextView.getOnItemClickListener();
                Object item = mClearableTextView.getAdapter().getItem(0);
                // With text present, a non-null first prediction is selected. Otherwise only the
                // keyboard is hidden and the callback told.
                if (item != null) {
                    listener.onItemEnter(0); // Set address with first result if available
                } else {
                    mCallback.keysDismissed(); // If no address is there, hide keyboard only
                    mBaseActivity.getImm().hideSoftInputFromWindow(mClearableTextView.getWindowToken(), 0);
                }
            } else {
                // Empty text leaves the keyboard up and marks the form layout with the
                // invalid-address message.
                mFormLayout.setError(mBaseActivity.getString(R.string.address_alert_valid_title));
            }
            return true;
        }
        return false;
    }

}
