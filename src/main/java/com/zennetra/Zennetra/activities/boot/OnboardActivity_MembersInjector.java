package com.zennetra.Zennetra.activities.boot;

import com.zennetra.Zennetra.ZennetraService;
import com.zennetra.Zennetra.activities.ZennetraBaseActivity_MembersInjector;
import com.zennetra.Zennetra.util.LocationUtil;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger members injector for OnboardActivity. It sets the base-class ZennetraService through the
 * base activity's injector, then assigns mLocationUtil on the instance.
 */
public final class OnboardActivity_MembersInjector implements MembersInjector<OnboardActivity> {
  private final Provider<ZennetraService> zennetraServiceProvider;

  private final Provider<LocationUtil> mLocationUtilProvider;

  public OnboardActivity_MembersInjector(
      Provider<ZennetraService> zennetraServiceProvider,
      Provider<LocationUtil> mLocationUtilProvider) {
    this.zennetraServiceProvider = zennetraServiceProvider;
    this.mLocationUtilProvider = mLocationUtilProvider;
  }

  public static MembersInjector<OnboardActivity> create(
      Provider<ZennetraService> zennetraServiceProvider,
      Provider<LocationUtil> mLocationUtilProvider) {
    return new OnboardActivity_MembersInjector(zennetraServiceProvider, mLocationUtilProvider);
  }

  @Override
  public void injectMembers(OnboardActivity instance) {
    // Providers are asked for a value on every injectMembers call; this class caches nothing.
    ZennetraBaseActivity_MembersInjector.injectZennetraService(instance, zennetraServiceProvider.get());
    injectMLocationUtil(instance, mLocationUtilProvider.get());
  }

  public static void injectMLocationUtil(OnboardActivity instance, LocationUtil mLocationUtil) {
    instance.mLocationUtil = mLocationUtil;
  }
}
