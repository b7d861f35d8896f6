/*
 * injectMembers asks the provider for a ZennetraService on every call and passes it to
 * injectZennetraService for assignment. create and the constructor only store the provider, so
 * nothing is fetched until an activity is injected.
 */
package com.zennetra.Zennetra.activities;

import com.zennetra.Zennetra.ZennetraService;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger members injector. It writes the zennetraService field directly, which is why that field is
 * public.
 */
public final class ZennetraBaseActivity_MembersInjector implements MembersInjector<ZennetraBaseActivity> {
  private final Provider<ZennetraService> zennetraServiceProvider;

  public ZennetraBaseActivity_MembersInjector(Provider<ZennetraService> zennetraServiceProvider) {
    this.zennetraServiceProvider = zennetraServiceProvider;
  }

  public static MembersInjector<ZennetraBaseActivity> create(
      Provider<ZennetraService> zennetraServiceProvider) {
    return new ZennetraBaseActivity_MembersInjector(zennetraServiceProvider);
  }

  @Override
  public void injectMembers(ZennetraBaseActivity instance) {
    // Each injection requests its own instance from the provider; whether instances are shared
    // depends on that provider.
    injectZennetraService(instance, zennetraServiceProvider.get());
  }

  public static void injectZennetraService(ZennetraBaseActivity instance, ZennetraService zennetraService) {
    instance.zennetraService = zennetraService;
  }
}
