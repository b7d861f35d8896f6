package com.zennetra.Zennetra.injection;

import com.zennetra.Zennetra.ZennetraApiClient;

import n0.b.b;
import n0.b.d;

public final class ZennetraServiceModule_ProvideZennetraServiceFactory implements b<ZennetraApiClient> {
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
    return d.d(module.provideZennetraService());
  }

  @Override
  public ZennetraApiClient get() {
    return provideZennetraService(module);
  }
}
