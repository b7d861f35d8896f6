/*
 * Supplies OrderRepository objects from the ZennetraApiService alone. create() stores its
 * provider, get() reads it, and newInstance builds the repository, so code that already holds a
 * service can skip the provider.
 */
package com.zennetra.Zennetra.repository;

import com.zennetra.Zennetra.repository.api.ZennetraApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Each get() builds a fresh OrderRepository from a newly resolved ZennetraApiService. No instance is
 * kept.
 */
public final class OrderRepository_Factory implements Factory<OrderRepository> {
  private final Provider<ZennetraApiService> zennetraApiServiceProvider;

  public OrderRepository_Factory(Provider<ZennetraApiService> zennetraApiServiceProvider) {
    this.zennetraApiServiceProvider = zennetraApiServiceProvider;
  }

  @Override
  public OrderRepository get() {
    return newInstance(zennetraApiServiceProvider.get());
  }

  public static OrderRepository_Factory create(Provider<ZennetraApiService> zennetraApiServiceProvider) {
    return new OrderRepository_Factory(zennetraApiServiceProvider);
  }

  public static OrderRepository newInstance(ZennetraApiService zennetraApiService) {
    // Whatever service newInstance receives, null included, is passed to the constructor
    // unchanged.
    return new OrderRepository(zennetraApiService);
  }
}
