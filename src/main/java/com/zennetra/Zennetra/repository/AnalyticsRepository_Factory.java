/*
 * Supplies AnalyticsRepository objects whose only dependency is the ZennetraApiService. get()
 * reads the provider and hands the value to newInstance, the single place where the constructor is
 * called.
 */
package com.zennetra.Zennetra.repository;

import com.zennetra.Zennetra.repository.api.ZennetraApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Each get() resolves ZennetraApiService anew and constructs a fresh AnalyticsRepository. No
 * instance is held here.
 */
public final class AnalyticsRepository_Factory implements Factory<AnalyticsRepository> {
  private final Provider<ZennetraApiService> zennetraApiServiceProvider;

  public AnalyticsRepository_Factory(Provider<ZennetraApiService> zennetraApiServiceProvider) {
    this.zennetraApiServiceProvider = zennetraApiServiceProvider;
  }

  @Override
  public AnalyticsRepository get() {
    // The provider is read here rather than in the constructor, so this factory can be built
    // before the ZennetraApiService itself exists.
    return newInstance(zennetraApiServiceProvider.get());
  }

  public static AnalyticsRepository_Factory create(
      Provider<ZennetraApiService> zennetraApiServiceProvider) {
    return new AnalyticsRepository_Factory(zennetraApiServiceProvider);
  }

  public static AnalyticsRepository newInstance(ZennetraApiService zennetraApiService) {
    return new AnalyticsRepository(zennetraApiService);
  }
}
