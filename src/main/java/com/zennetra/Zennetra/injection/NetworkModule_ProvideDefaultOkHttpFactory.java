/*
 * Supplies the default OkHttpClient by calling NetworkModule.INSTANCE.provideDefaultOkHttp on
 * every get(). The factory has no inputs, so create() hands out one shared instance.
 */
package com.zennetra.Zennetra.injection;

import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_ProvideDefaultOkHttpFactory implements Factory<OkHttpClient> {
  @Override
  public OkHttpClient get() {
    return provideDefaultOkHttp();
  }

  public static NetworkModule_ProvideDefaultOkHttpFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static OkHttpClient provideDefaultOkHttp() {
    // If the module method returns null, checkNotNullFromProvides throws instead of passing the
    // null on.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideDefaultOkHttp());
  }

  private static final class InstanceHolder {
    private static final NetworkModule_ProvideDefaultOkHttpFactory INSTANCE = new NetworkModule_ProvideDefaultOkHttpFactory();
  }
}
