/*
 * Supplies a PromoCodeRedemptionRepository through
 * PromoCodeRedemptionRepoModule.INSTANCE.providesRedemptionRepo, handing it a ZennetraApiService
 * resolved from the provider on each get(). Nothing is cached, so each call goes back to the
 * module.
 */
package com.zennetra.Zennetra.injection;

import com.zennetra.Zennetra.repository.PromoCodeRedemptionRepository;
import com.zennetra.Zennetra.repository.api.ZennetraApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PromoCodeRedemptionRepoModule_ProvidesRedemptionRepoFactory implements Factory<PromoCodeRedemptionRepository> {
  private final Provider<ZennetraApiService> zennetraApiServiceProvider;

  public PromoCodeRedemptionRepoModule_ProvidesRedemptionRepoFactory(
      Provider<ZennetraApiService> zennetraApiServiceProvider) {
    this.zennetraApiServiceProvider = zennetraApiServiceProvider;
  }

  @Override
  public PromoCodeRedemptionRepository get() {
    // This path goes through the module method, while PromoCodeRedemptionRepository_Factory
    // constructs the same type directly. Which path a caller gets depends on which factory it is
    // given.
    return providesRedemptionRepo(zennetraApiServiceProvider.get());
  }

  public static PromoCodeRedemptionRepoModule_ProvidesRedemptionRepoFactory create(
      Provider<ZennetraApiService> zennetraApiServiceProvider) {
    return new PromoCodeRedemptionRepoModule_ProvidesRedemptionRepoFactory(zennetraApiServiceProvider);
  }

  public static PromoCodeRedemptionRepository providesRedemptionRepo(
      ZennetraApiService zennetraApiService) {
    return Preconditions.checkNotNullFromProvides(PromoCodeRedemptionRepoModule.INSTANCE.providesRedemptionRepo(zennetraApiService));
  }
}
