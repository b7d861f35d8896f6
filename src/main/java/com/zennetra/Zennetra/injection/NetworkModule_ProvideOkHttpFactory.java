package com.zennetra.Zennetra.injection;

import n0.b.b;
import n0.b.d;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideOkHttpFactory implements b<OkHttpClient> {
  public static NetworkModule_ProvideOkHttpFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static OkHttpClient provideOkHttp() {
    return d.d(NetworkModule.INSTANCE.provideOkHttp());
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttp();
  }

  /**
   * The holder class is not loaded until create() first runs. Every call after that shares one
   * factory.
   */
  private static final class InstanceHolder {
    private static final NetworkModule_ProvideOkHttpFactory INSTANCE = new NetworkModule_ProvideOkHttpFactory();
  }
}
