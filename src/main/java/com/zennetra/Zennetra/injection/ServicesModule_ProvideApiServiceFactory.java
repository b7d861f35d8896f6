package com.zennetra.Zennetra.injection;

import com.zennetra.Zennetra.network.services.ZennetraApiService;

import n0.b.b;
import n0.b.d;

import retrofit2.Retrofit;

import w0.a.a;

public final class ServicesModule_ProvideApiServiceFactory implements b<ZennetraApiService> {
  private final a<Retrofit> zennetraRetrofitClientProvider;

  public ServicesModule_ProvideApiServiceFactory(
      a<Retrofit> zennetraRetrofitClientProvider) {
    this.zennetraRetrofitClientProvider = zennetraRetrofitClientProvider;
  }

  public static ServicesModule_ProvideApiServiceFactory create(
      a<Retrofit> zennetraRetrofitClientProvider) {
    return new ServicesModule_ProvideApiServiceFactory(zennetraRetrofitClientProvider);
  }

  /**
   * This takes a Retrofit that has already been built, so callers outside get() choose which
   * client the service uses.
   */
  public static ZennetraApiService provideApiService(Retrofit zennetraRetrofitClient) {
    return d.d(ServicesModule.INSTANCE.provideApiService(zennetraRetrofitClient));
  }

  @Override
  public ZennetraApiService get() {
    // The Retrofit client is pulled from the provider first and only then handed to the module.
    // Every get() therefore repeats that provider call.
    return provideApiService(zennetraRetrofitClientProvider.get());
  }
}
