package com.zennetra.Zennetra.adapters;

import android.content.Context;
import android.graphics.Typeface;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.injection.DaggerZennetraInjectionComponent;
import com.zennetra.Zennetra.util.LocationUtil;
import com.zennetra.Zennetra.util.UITools;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * An adapter presenting address suggestions which are returned
 * by the Google Places Autocomplete API.
 */
public class PlaceAutocompleteAdapter
        extends ArrayAdapter<AutocompletePrediction> implements Filterable {

    /**
     * Set by the Dagger component in the constructor. getAutocomplete reads it, so it must be
     * present before any filtering runs.
     */
    @Inject
    protected LocationUtil mLocationUtil;
    /**
     * Stays null until the first non-empty result is published. getCount and getItem treat null as
     * an empty list.
     */
    private ArrayList<AutocompletePrediction> mResultList;

    /**
     * South-west and north-east corners of the default bounds that bias the query. They are
     * replaced when the constructor gets non-null bounds.
     */
    private LatLng mSouthWest = new LatLng(23.054369, -168.217991);
    private LatLng mNorthEast = new LatLng(71.149687, -59.389822);

    // USA-based bounds
    private LatLngBounds mBounds = new LatLngBounds(mSouthWest, mNorthEast);

    private AutocompleteFilter mPlaceFilter;

    private Context mContext;
    private static final CharacterStyle STYLE_BOLD = new StyleSpan(Typeface.BOLD);

    private static final String TAG = PlaceAutocompleteAdapter.class.getName();

    /**
     * Constructor
     * @param context Context
     * @param filter AutocompleteFilter for limiting search results.
     * @param bounds LatLngBounds A default bounds for the adapter.
     */
    public PlaceAutocompleteAdapter(Context context, AutocompleteFilter filter, @Nullable LatLngBounds bounds) {
        // The row layout must contain text1 and text2, because getView looks up both ids.
        super(context, R.layout.dropdown_address_autocomplete, android.R.id.text1);

        // Injection runs before the adapter is returned, so mLocationUtil is set before any filter
        // can call getAutocomplete.
        DaggerZennetraInjectionComponent
                .create()
                .inject(this);

        mContext = context;
        mPlaceFilter = filter;

        if (bounds != null) {
            mBounds = bounds;
        }
    }

    /**
     * Returns the number of results received in the last autocomplete query.
     */
    @Override
    public int getCount() {
        // An unset list counts as zero rows.
        return mResultList != null ? mResultList.size() : 0;
    }

    /**
     * Returns an item from the last autocomplete query.
     */
    @Override
    public AutocompletePrediction getItem(int position) {
        // Returns null for an unset or empty list. An out-of-range position on a non-empty list
        // still throws.
        return mResultList != null
                && !mResultList.isEmpty()
                ? mResultList.get(position)
                : null;
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row = super.getView(position, convertView, parent);

        AutocompletePrediction item = getItem(position);

        TextView textView1 = (TextView) row.findViewById(android.R.id.text1);
        TextView textView2 = (TextView) row.findViewById(android.R.id.text2);

        // Updates the TextViews with formatted data.
        try {
            // A null item makes this throw, and the catch below then blanks the row.
            textView1.setText(item.getPrimaryText(STYLE_BOLD));
            textView2.setText(item.getSecondaryText(STYLE_BOLD));
        } catch (NullPointerException e) {
            textView1.setText("");
            textView2.setText("");

            // Hides the parent LinearLayout so a row without a prediction takes up no space.
            if (textView1 != null && textView1.getParent() != null && textView1.getParent() instanceof LinearLayout) {
                ((LinearLayout)textView1.getParent()).setVisibility(View.GONE);
            }
        }


        return row;
    }

    /**
     * Returns the filter for the current set of autocomplete results.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Filter runs performFiltering on a worker thread, which is why the blocking query
                // below is allowed here.
                FilterResults results = new FilterResults();

                // Skip the autocomplete query if no constraints are given.
                ArrayList<AutocompletePrediction> predictions = new ArrayList<>();

                // Query the autocomplete API for the (constraint) search string.
                if (constraint != null) {
                    // Returns null when the client is not connected or the query fails. The count
                    // then becomes 0.
                    predictions = getAutocomplete(constraint);
                }

                results.values = predictions;

                if (predictions != null) {
                    results.count = predictions.size();
                } else {
                    results.count = 0;
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With zero results the previous mResultList is kept and the views are only
                // invalidated.
                if (results != null && results.count > 0) {
                    // The API returned at least one result, update the data.
                    mResultList = (ArrayList<AutocompletePrediction>) results.values;
                    notifyDataSetChanged();
                } else {
                    // The API did not return any results, invalidate the data set.
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                if (resultValue instanceof AutocompletePrediction) {
                    // Gives the plain full text, with no style span, to put in the field when a
                    // suggestion is picked.
                    return ((AutocompletePrediction) resultValue).getFullText(null);
                } else {
                    return super.convertResultToString(resultValue);
                }
            }
        };
    }

    /**
     * Submits an autocomplete query to the Google Places API.
     * This method should not be called on the UI thread as it may perform a blocking call.
     * @param constraint The characters used as the basis for the autocomplete query.
     * @return Results from the autocomplete API or null if the query could not be made.
     */
    private ArrayList<AutocompletePrediction> getAutocomplete(CharSequence constraint) {
        // Without a connected client, no query is made and the method returns null.
        if (mLocationUtil.isConnected()) {
            Log.i(TAG, "Starting autocomplete query for: " + constraint);

            // Submit the query to the autocomplete API and retrieve a PendingResult that will
            // contain the results when the query completes.
            PendingResult<AutocompletePredictionBuffer> results =
                    Places.GeoDataApi
                            .getAutocompletePredictions(mLocationUtil.getApiClient(), constraint.toString(), mBounds, mPlaceFilter);

            // This method should have been called off the main UI thread. Block and wait for at
            // most 60s for a result from the API.
            AutocompletePredictionBuffer autocompletePredictions =
                    results.await(60, TimeUnit.SECONDS);

            // Confirm that the query completed successfully, otherwise return null
            final Status status = autocompletePredictions.getStatus();
            // An await that hits its 60 s timeout also ends up here, because its status is not a
            // success.
            if (!status.isSuccess()) {
                UITools.shortToast(getContext(), "Error contacting API: " + status.toString());
                Log.e(TAG, "Error getting autocomplete prediction API call: " + status.toString());
                // The buffer has to be released on this path, since freezeAndClose below is never
                // reached.
                autocompletePredictions.release();
                return null;
            }

            // The predictions are frozen into standalone objects and the buffer is closed, so the
            // returned list outlives the buffer.
            Log.i(TAG, "Query completed. Received " + autocompletePredictions.getCount()
                    + " predictions.");

            // Freeze the results immutable representation that can be stored safely.
            return DataBufferUtils.freezeAndClose(autocompletePredictions);
        }
        Log.e(TAG, "Google API client is not connected for autocomplete query.");
        return null;
    }

}
