/*
 * Dagger module that supplies one LocationUtil, created on first request and then reused.
 */
package com.zennetra.Zennetra.injection;

import com.zennetra.Zennetra.util.LocationUtil;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class LocationUtilModule {
    /**
     * Static, so every instance of this module hands out the same object.
     */
    private static LocationUtil mLocationUtil;

    @Provides
    @Singleton
    LocationUtil provideLocationUtil() {
        if (mLocationUtil == null) {
            mLocationUtil = new LocationUtil();
        }

        return mLocationUtil;
    }
}
