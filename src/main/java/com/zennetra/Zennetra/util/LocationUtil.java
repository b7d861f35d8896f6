package com.zennetra.Zennetra.util;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.zennetra.Zennetra.App;

/**
 * Holds the app's one Google API client (fused location), connected when made. Made once by
 * LocationUtilModule.
 */
public class LocationUtil {

    private final GoogleApiClient apiClient;

    public LocationUtil() {
        apiClient = new GoogleApiClient.Builder(App.get())
                .addApi(LocationServices.API)
                .build();
        apiClient.connect();
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public boolean isConnected() {
        return apiClient.isConnected();
    }
}
