/*
 * Supplies ConfigRepository objects backed by the ZennetraApiService. get() reads the provider at
 * call time and forwards the value to newInstance, which is the only call site of the constructor
 * in this file.
 */
package com.zennetra.Zennetra.repository;

import com.zennetra.Zennetra.repository.api.ZennetraApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Every get() resolves ZennetraApiService and builds a new ConfigRepository. This factory stores no
 * instance.
 */
public final class ConfigRepository_Factory implements Factory<ConfigRepository> {
  /**
   * Holds the provider rather than a service, so the factory can be created before any
   * ZennetraApiService is available.
   */
  private final Provider<ZennetraApiService> zennetraApiServiceProvider;

  public ConfigRepository_Factory(Provider<ZennetraApiService> zennetraApiServiceProvider) {
    this.zennetraApiServiceProvider = zennetraApiServiceProvider;
  }

  @Override
  public ConfigRepository get() {
    return newInstance(zennetraApiServiceProvider.get());
  }

  public static ConfigRepository_Factory create(
      Provider<ZennetraApiService> zennetraApiServiceProvider) {
    return new ConfigRepository_Factory(zennetraApiServiceProvider);
  }

  public static ConfigRepository newInstance(ZennetraApiService zennetraApiService) {
    return new ConfigRepository(zennetraApiService);
  }
}
