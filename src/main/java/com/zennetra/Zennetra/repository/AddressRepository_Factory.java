/*
 * Supplies AddressRepository instances built from a single ZennetraApiService dependency. create()
 * stores the provider, get() pulls from it, and newInstance performs the construction, which
 * callers can also use directly.
 */
package com.zennetra.Zennetra.repository;

import com.zennetra.Zennetra.repository.api.ZennetraApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new AddressRepository on every get(), resolving ZennetraApiService each time. This
 * factory keeps no instance.
 */
public final class AddressRepository_Factory implements Factory<AddressRepository> {
  private final Provider<ZennetraApiService> zennetraApiServiceProvider;

  public AddressRepository_Factory(Provider<ZennetraApiService> zennetraApiServiceProvider) {
    this.zennetraApiServiceProvider = zennetraApiServiceProvider;
  }

  @Override
  public AddressRepository get() {
    return newInstance(zennetraApiServiceProvider.get());
  }

  public static AddressRepository_Factory create(
      Provider<ZennetraApiService> zennetraApiServiceProvider) {
    return new AddressRepository_Factory(zennetraApiServiceProvider);
  }

  public static AddressRepository newInstance(ZennetraApiService zennetraApiService) {
    // The argument goes to the constructor unchecked. A new expression can never yield null, so
    // the result needs no check.
    return new AddressRepository(zennetraApiService);
  }
}
