/*
 * Work is split across AsyncTask's threads: the constructor reads the URL and pixel size from the
 * activity on the calling thread, doInBackground downloads and decodes on a worker thread, and
 * onPostExecute writes the bitmap back into the activity on the main thread. The activity is
 * reached only through the weak reference, so a pending download does not keep a closed screen in
 * memory.
 */
package com.zennetra.Zennetra.activities.ordersummary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.zennetra.Zennetra.util.Tools;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads the store marker image from the activity's mapImageUrl, scaled to a 40 dp square like the
 * bundled marker, into storeMarkerBitmap (and the current store marker's icon). A failed load
 * leaves the bundled marker in use.
 */
class MapImageTask extends AsyncTask<Void, Void, Bitmap> {
    private static final String TAG = MapImageTask.class.getName();

    private final WeakReference<OrderSummaryActivity> activityRef;
    private final String url;
    private final int size;

    MapImageTask(OrderSummaryActivity activity) {
        activityRef = new WeakReference<>(activity);
        // Read in the constructor so the worker thread never has to touch the activity.
        url = activity.mapImageUrl;
        // For example, on a 3x density screen this is 120 px, used for both width and height.
        size = Tools.convertDpToPixels(40, activity);
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // decodeStream gives null for data it cannot decode, and then null is returned
                // without scaling.
                return bitmap != null ? Bitmap.createScaledBitmap(bitmap, size, size, false) : null;
            }
        } catch (Exception e) {
            Log.e(TAG, "Map image not loaded: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        OrderSummaryActivity activity = activityRef.get();
        // Nothing is applied when the activity has been collected or is closing.
        if (bitmap == null || activity == null || activity.isFinishing()) {
            return;
        }
        activity.storeMarkerBitmap = bitmap;
        // The marker options may not exist yet, but storeMarkerBitmap is set either way.
        if (activity.storeMarkerOptions != null) {
            activity.storeMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        }
    }
}
