/*
 * Fills the adapter's @Inject LocationUtil field from a provider. injectMembers reads one value
 * per call and hands it to the static setter, which callers holding a LocationUtil can also call
 * directly.
 */
package com.zennetra.Zennetra.adapters;

import com.zennetra.Zennetra.util.LocationUtil;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PlaceAutocompleteAdapter_MembersInjector implements MembersInjector<PlaceAutocompleteAdapter> {
  private final Provider<LocationUtil> mLocationUtilProvider;

  public PlaceAutocompleteAdapter_MembersInjector(
      Provider<LocationUtil> mLocationUtilProvider) {
    this.mLocationUtilProvider = mLocationUtilProvider;
  }

  public static MembersInjector<PlaceAutocompleteAdapter> create(
      Provider<LocationUtil> mLocationUtilProvider) {
    return new PlaceAutocompleteAdapter_MembersInjector(mLocationUtilProvider);
  }

  @Override
  public void injectMembers(PlaceAutocompleteAdapter instance) {
    injectMLocationUtil(instance, mLocationUtilProvider.get());
  }

  public static void injectMLocationUtil(PlaceAutocompleteAdapter instance,
      LocationUtil mLocationUtil) {
    // Writes the protected field directly, which is possible because this class shares the
    // adapter's package.
    instance.mLocationUtil = mLocationUtil;
  }
}
