/*
 * Supplies a PromoCodeRedemptionRepository by calling its constructor with a ZennetraApiService
 * taken from the provider on each get(). No instance is held, so each call returns a new
 * repository.
 */
package com.zennetra.Zennetra.repository;

import com.zennetra.Zennetra.repository.api.ZennetraApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PromoCodeRedemptionRepository_Factory implements Factory<PromoCodeRedemptionRepository> {
  private final Provider<ZennetraApiService> zennetraApiServiceProvider;

  public PromoCodeRedemptionRepository_Factory(
      Provider<ZennetraApiService> zennetraApiServiceProvider) {
    this.zennetraApiServiceProvider = zennetraApiServiceProvider;
  }

  @Override
  public PromoCodeRedemptionRepository get() {
    return newInstance(zennetraApiServiceProvider.get());
  }

  public static PromoCodeRedemptionRepository_Factory create(
      Provider<ZennetraApiService> zennetraApiServiceProvider) {
    return new PromoCodeRedemptionRepository_Factory(zennetraApiServiceProvider);
  }

  public static PromoCodeRedemptionRepository newInstance(ZennetraApiService zennetraApiService) {
    // Unlike PromoCodeRedemptionRepoModule_ProvidesRedemptionRepoFactory, this builds the
    // repository directly instead of going through the module, and applies no null check to the
    // result.
    return new PromoCodeRedemptionRepository(zennetraApiService);
  }
}
