package com.zennetra.Zennetra.injection;

import com.zennetra.Zennetra.ZennetraApiClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ZennetraServiceModule_ProvideZennetraServiceFactory implements Factory<ZennetraApiClient> {
  private final ZennetraServiceModule module;

  /**
   * The module is kept as given. get() passes it to provideZennetraService each time, so nothing is
   * cached in this factory.
   */
  public ZennetraServiceModule_ProvideZennetraServiceFactory(ZennetraServiceModule module) {
    this.module = module;
  }

  public static ZennetraServiceModule_ProvideZennetraServiceFactory create(ZennetraServiceModule module) {
    return new ZennetraServiceModule_ProvideZennetraServiceFactory(module);
  }

  public static ZennetraApiClient provideZennetraService(ZennetraServiceModule module) {
    return Preconditions.checkNotNullFromProvides(module.provideZennetraService());
  }

  @Override
  public ZennetraApiClient get() {
    return provideZennetraService(module);
  }
}
