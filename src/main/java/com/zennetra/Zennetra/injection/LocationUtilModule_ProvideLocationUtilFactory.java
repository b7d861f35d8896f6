/*
 * Dagger factory that exposes LocationUtilModule.provideLocationUtil as a Factory. Calls to get
 * and provideInstance both go through proxyProvideLocationUtil, which asks the module for the
 * object and rejects a null result.
 */
package com.zennetra.Zennetra.injection;

import com.zennetra.Zennetra.util.LocationUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LocationUtilModule_ProvideLocationUtilFactory implements Factory<LocationUtil> {
  private final LocationUtilModule module;

  public LocationUtilModule_ProvideLocationUtilFactory(LocationUtilModule module) {
    this.module = module;
  }

  @Override
  public LocationUtil get() {
    return provideInstance(module);
  }

  public static LocationUtil provideInstance(LocationUtilModule module) {
    return proxyProvideLocationUtil(module);
  }

  public static LocationUtilModule_ProvideLocationUtilFactory create(LocationUtilModule module) {
    return new LocationUtilModule_ProvideLocationUtilFactory(module);
  }

  public static LocationUtil proxyProvideLocationUtil(LocationUtilModule instance) {
    // checkNotNull throws a NullPointerException with this message if the provider method returns
    // null, because the method is not marked @Nullable.
    return Preconditions.checkNotNull(instance.provideLocationUtil(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
