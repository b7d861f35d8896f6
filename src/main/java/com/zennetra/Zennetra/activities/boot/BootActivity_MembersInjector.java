package com.zennetra.Zennetra.activities.boot;

import com.zennetra.Zennetra.ZennetraService;
import com.zennetra.Zennetra.activities.ZennetraBaseActivity_MembersInjector;
import com.zennetra.Zennetra.util.LocationUtil;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger members injector for BootActivity. The base-class ZennetraService is set through the base
 * activity's injector, then mLocationUtil is set directly.
 */
public final class BootActivity_MembersInjector implements MembersInjector<BootActivity> {
  private final Provider<ZennetraService> zennetraServiceProvider;

  private final Provider<LocationUtil> mLocationUtilProvider;

  public BootActivity_MembersInjector(
      Provider<ZennetraService> zennetraServiceProvider,
      Provider<LocationUtil> mLocationUtilProvider) {
    this.zennetraServiceProvider = zennetraServiceProvider;
    this.mLocationUtilProvider = mLocationUtilProvider;
  }

  public static MembersInjector<BootActivity> create(
      Provider<ZennetraService> zennetraServiceProvider,
      Provider<LocationUtil> mLocationUtilProvider) {
    return new BootActivity_MembersInjector(zennetraServiceProvider, mLocationUtilProvider);
  }

  @Override
  public void injectMembers(BootActivity instance) {
    // Each injection calls get() on both providers, so scoping decides whether instances are
    // shared.
    ZennetraBaseActivity_MembersInjector.injectZennetraService(instance, zennetraServiceProvider.get());
    injectMLocationUtil(instance, mLocationUtilProvider.get());
  }

  public static void injectMLocationUtil(BootActivity instance, LocationUtil mLocationUtil) {
    instance.mLocationUtil = mLocationUtil;
  }
}
