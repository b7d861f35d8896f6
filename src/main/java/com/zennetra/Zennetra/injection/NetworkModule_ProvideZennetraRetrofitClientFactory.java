/*
 * Builds the Retrofit client through NetworkModule.INSTANCE, using an OkHttpClient taken from the
 * injected provider. Each get() first asks okHttpProvider for a client, then hands it to the
 * module, and a null Retrofit is rejected by checkNotNullFromProvides.
 */
package com.zennetra.Zennetra.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import javax.inject.Provider;

public final class NetworkModule_ProvideZennetraRetrofitClientFactory implements Factory<Retrofit> {
  /**
   * Only read inside get(), so constructing this factory does not create any client.
   */
  private final Provider<OkHttpClient> okHttpProvider;

  public NetworkModule_ProvideZennetraRetrofitClientFactory(Provider<OkHttpClient> okHttpProvider) {
    this.okHttpProvider = okHttpProvider;
  }

  public static NetworkModule_ProvideZennetraRetrofitClientFactory create(
      Provider<OkHttpClient> okHttpProvider) {
    return new NetworkModule_ProvideZennetraRetrofitClientFactory(okHttpProvider);
  }

  public static Retrofit provideZennetraRetrofitClient(OkHttpClient okHttp) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideZennetraRetrofitClient(okHttp));
  }

  @Override
  public Retrofit get() {
    return provideZennetraRetrofitClient(okHttpProvider.get());
  }
}
