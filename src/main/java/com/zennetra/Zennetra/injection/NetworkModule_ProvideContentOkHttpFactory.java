/*
 * Supplies the content OkHttpClient from NetworkModule.INSTANCE.provideContentOkHttp, which takes
 * no inputs, so create() always hands out one shared, stateless factory.
 */
package com.zennetra.Zennetra.injection;

import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_ProvideContentOkHttpFactory implements Factory<OkHttpClient> {
  @Override
  public OkHttpClient get() {
    return provideContentOkHttp();
  }

  public static NetworkModule_ProvideContentOkHttpFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static OkHttpClient provideContentOkHttp() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideContentOkHttp());
  }

  /**
   * The holder class is loaded only when create() first reads INSTANCE, so the shared factory is
   * built lazily and only once.
   */
  private static final class InstanceHolder {
    private static final NetworkModule_ProvideContentOkHttpFactory INSTANCE = new NetworkModule_ProvideContentOkHttpFactory();
  }
}
