/*
 * Supplies the ApolloClient that NetworkModule.INSTANCE.provideEldeRioClient builds from an
 * OkHttpClient and a Context. create() wires the two providers in, and the static
 * provideEldeRioClient lets a caller skip the providers.
 */
package com.zennetra.Zennetra.injection;

import android.content.Context;

import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import com.apollographql.apollo.ApolloClient;

/**
 * Supplies the API client by calling NetworkModule.provideEldeRioClient. Each get() resolves
 * both providers again and calls the module again, so nothing is cached here.
 */
public final class NetworkModule_ProvideEldeRioClientFactory implements Factory<ApolloClient> {
  /**
   * Any OkHttpClient provider fits this type, including ones backed by provideContentOkHttp or
   * provideDefaultOkHttp, so the constructor argument alone decides which client is used.
   */
  private final Provider<OkHttpClient> okHttpProvider;

  private final Provider<Context> appContextProvider;

  public NetworkModule_ProvideEldeRioClientFactory(Provider<OkHttpClient> okHttpProvider,
      Provider<Context> appContextProvider) {
    this.okHttpProvider = okHttpProvider;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public ApolloClient get() {
    return provideEldeRioClient(okHttpProvider.get(), appContextProvider.get());
  }

  public static NetworkModule_ProvideEldeRioClientFactory create(
      Provider<OkHttpClient> okHttpProvider, Provider<Context> appContextProvider) {
    return new NetworkModule_ProvideEldeRioClientFactory(okHttpProvider, appContextProvider);
  }

  public static ApolloClient provideEldeRioClient(OkHttpClient okHttp, Context appContext) {
    // Throws a NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideEldeRioClient(okHttp, appContext));
  }
}
