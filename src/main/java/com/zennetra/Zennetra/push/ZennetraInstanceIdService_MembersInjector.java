/*
 * Dagger members injector for ZennetraInstanceIdService. injectMembers asks the provider for a
 * ZennetraService and passes it to the static setter. The setter writes the @Inject field
 * directly, so that field cannot be private.
 */
package com.zennetra.Zennetra.push;

import com.zennetra.Zennetra.ZennetraService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ZennetraInstanceIdService_MembersInjector
    implements MembersInjector<ZennetraInstanceIdService> {
  private final Provider<ZennetraService> mZennetraServiceProvider;

  public ZennetraInstanceIdService_MembersInjector(
      Provider<ZennetraService> mZennetraServiceProvider) {
    this.mZennetraServiceProvider = mZennetraServiceProvider;
  }

  public static MembersInjector<ZennetraInstanceIdService> create(
      Provider<ZennetraService> mZennetraServiceProvider) {
    return new ZennetraInstanceIdService_MembersInjector(mZennetraServiceProvider);
  }

  @Override
  public void injectMembers(ZennetraInstanceIdService instance) {
    // The provider is called on every injection, so its scope decides whether each service gets a
    // shared or a new ZennetraService.
    injectMZennetraService(instance, mZennetraServiceProvider.get());
  }

  public static void injectMZennetraService(
      ZennetraInstanceIdService instance, ZennetraService mZennetraService) {
    instance.mZennetraService = mZennetraService;
  }
}
