/*
 * Supplies the OkHttpClient from NetworkModule.INSTANCE through one shared factory instance; get()
 * calls the module anew each time, so this factory keeps no client itself, and a null result is
 * rejected by checkNotNullFromProvides.
 */
package com.zennetra.Zennetra.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideOkHttpFactory implements Factory<OkHttpClient> {
  public static NetworkModule_ProvideOkHttpFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static OkHttpClient provideOkHttp() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOkHttp());
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttp();
  }

  private static final class InstanceHolder {
    private static final NetworkModule_ProvideOkHttpFactory INSTANCE = new NetworkModule_ProvideOkHttpFactory();
  }
}
