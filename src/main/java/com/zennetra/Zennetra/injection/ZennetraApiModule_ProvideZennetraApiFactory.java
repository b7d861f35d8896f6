/*
 * Supplies ZennetraAPI from the ZennetraApiModule instance given at construction, not from a
 * shared module object, so each factory is tied to that module. get() calls
 * module.provideZennetraApi on every request, and a null result throws.
 */
package com.zennetra.Zennetra.injection;

import com.zennetra.Zennetra.api.ZennetraAPI;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ZennetraApiModule_ProvideZennetraApiFactory implements Factory<ZennetraAPI> {
  private final ZennetraApiModule module;

  public ZennetraApiModule_ProvideZennetraApiFactory(ZennetraApiModule module) {
    this.module = module;
  }

  public static ZennetraApiModule_ProvideZennetraApiFactory create(ZennetraApiModule module) {
    return new ZennetraApiModule_ProvideZennetraApiFactory(module);
  }

  public static ZennetraAPI provideZennetraApi(ZennetraApiModule module) {
    return Preconditions.checkNotNullFromProvides(module.provideZennetraApi());
  }

  @Override
  public ZennetraAPI get() {
    return provideZennetraApi(module);
  }
}
