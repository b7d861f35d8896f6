package com.zennetra.Zennetra.injection;

import com.zennetra.Zennetra.api.ZennetraAPI;

import n0.b.b;
import n0.b.d;

public final class ZennetraApiModule_ProvideZennetraApiFactory implements b<ZennetraAPI> {
  private final ZennetraApiModule module;

  public ZennetraApiModule_ProvideZennetraApiFactory(ZennetraApiModule module) {
    this.module = module;
  }

  public static ZennetraApiModule_ProvideZennetraApiFactory create(ZennetraApiModule module) {
    return new ZennetraApiModule_ProvideZennetraApiFactory(module);
  }

  /**
   * The module is asked again on every call. This factory keeps no result of its own.
   */
  public static ZennetraAPI provideZennetraApi(ZennetraApiModule module) {
    return d.d(module.provideZennetraApi());
  }

  @Override
  public ZennetraAPI get() {
    return provideZennetraApi(module);
  }
}
