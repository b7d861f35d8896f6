package com.zennetra.Zennetra.injection;

import n0.b.b;
import n0.b.d;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import w0.a.a;

public final class NetworkModule_ProvideZennetraRetrofitClientFactory implements b<Retrofit> {
  private final a<OkHttpClient> okHttpProvider;

  public NetworkModule_ProvideZennetraRetrofitClientFactory(a<OkHttpClient> okHttpProvider) {
    this.okHttpProvider = okHttpProvider;
  }

  public static NetworkModule_ProvideZennetraRetrofitClientFactory create(
      a<OkHttpClient> okHttpProvider) {
    return new NetworkModule_ProvideZennetraRetrofitClientFactory(okHttpProvider);
  }

  /**
   * This static form takes a client that has already been built. get() fetches one from the
   * provider instead.
   */
  public static Retrofit provideZennetraRetrofitClient(OkHttpClient okHttp) {
    return d.d(NetworkModule.INSTANCE.provideZennetraRetrofitClient(okHttp));
  }

  @Override
  public Retrofit get() {
    // The OkHttp client is taken from its provider on each get(). The Retrofit client is then
    // built over whatever that provider returns at that moment.
    return provideZennetraRetrofitClient(okHttpProvider.get());
  }
}
