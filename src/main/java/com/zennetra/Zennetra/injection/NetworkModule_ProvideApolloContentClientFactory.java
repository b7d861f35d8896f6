/*
 * Supplies the content ApolloClient by passing an OkHttpClient and a Context, each taken from its
 * provider, to NetworkModule.INSTANCE.provideApolloContentClient. get() resolves both providers on
 * every call. The static provideApolloContentClient can be called directly when both values are
 * already in hand.
 */
package com.zennetra.Zennetra.injection;

import android.content.Context;

import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import com.apollographql.apollo.ApolloClient;

/**
 * Same shape as the API client factory, but it calls provideApolloContentClient. Both produce
 * ApolloClient, so mixing the two up would still compile.
 */
public final class NetworkModule_ProvideApolloContentClientFactory implements Factory<ApolloClient> {
  private final Provider<OkHttpClient> okHttpProvider;

  private final Provider<Context> appContextProvider;

  public NetworkModule_ProvideApolloContentClientFactory(Provider<OkHttpClient> okHttpProvider,
      Provider<Context> appContextProvider) {
    this.okHttpProvider = okHttpProvider;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public ApolloClient get() {
    return provideApolloContentClient(okHttpProvider.get(), appContextProvider.get());
  }

  public static NetworkModule_ProvideApolloContentClientFactory create(
      Provider<OkHttpClient> okHttpProvider, Provider<Context> appContextProvider) {
    return new NetworkModule_ProvideApolloContentClientFactory(okHttpProvider, appContextProvider);
  }

  public static ApolloClient provideApolloContentClient(OkHttpClient okHttp, Context appContext) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // callers never receive a null client.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideApolloContentClient(okHttp, appContext));
  }
}
