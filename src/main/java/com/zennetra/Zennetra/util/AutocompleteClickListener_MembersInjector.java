/*
 * Dagger members injector that sets the @Inject LocationUtil field of AutocompleteClickListener,
 * asking the provider for a value each time injectMembers runs. The static setter writes the
 * protected field directly, which works because both classes share a package.
 */
package com.zennetra.Zennetra.util;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AutocompleteClickListener_MembersInjector
    implements MembersInjector<AutocompleteClickListener> {
  private final Provider<LocationUtil> mLocationUtilProvider;

  public AutocompleteClickListener_MembersInjector(
      Provider<LocationUtil> mLocationUtilProvider) {
    this.mLocationUtilProvider = mLocationUtilProvider;
  }

  public static MembersInjector<AutocompleteClickListener> create(
      Provider<LocationUtil> mLocationUtilProvider) {
    return new AutocompleteClickListener_MembersInjector(mLocationUtilProvider);
  }

  @Override
  public void injectMembers(AutocompleteClickListener instance) {
    injectMLocationUtil(instance, mLocationUtilProvider.get());
  }

  public static void injectMLocationUtil(
      AutocompleteClickListener instance, LocationUtil mLocationUtil) {
    instance.mLocationUtil = mLocationUtil;
  }
}
