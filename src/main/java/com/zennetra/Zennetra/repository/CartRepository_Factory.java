/*
 * Supplies CartRepository objects whose sole dependency is the ZennetraApiService. create()
 * captures its provider, and newInstance is the one place that calls the constructor; it can also
 * be used directly when the service is already available.
 */
package com.zennetra.Zennetra.repository;

import com.zennetra.Zennetra.repository.api.ZennetraApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * A new CartRepository is built on every get() from a freshly resolved ZennetraApiService. Nothing
 * is cached.
 */
public final class CartRepository_Factory implements Factory<CartRepository> {
  private final Provider<ZennetraApiService> zennetraApiServiceProvider;

  public CartRepository_Factory(Provider<ZennetraApiService> zennetraApiServiceProvider) {
    this.zennetraApiServiceProvider = zennetraApiServiceProvider;
  }

  @Override
  public CartRepository get() {
    return newInstance(zennetraApiServiceProvider.get());
  }

  public static CartRepository_Factory create(Provider<ZennetraApiService> zennetraApiServiceProvider) {
    return new CartRepository_Factory(zennetraApiServiceProvider);
  }

  public static CartRepository newInstance(ZennetraApiService zennetraApiService) {
    // The service is passed through as given, with no null check before the constructor runs.
    return new CartRepository(zennetraApiService);
  }
}
