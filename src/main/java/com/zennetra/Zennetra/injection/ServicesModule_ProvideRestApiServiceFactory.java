/*
 * Turns a Retrofit instance into the ZennetraApiService by passing it to
 * ServicesModule.INSTANCE.provideRestApiService. create() takes the Retrofit provider, and the
 * static provideRestApiService skips the provider when a Retrofit is already at hand.
 */
package com.zennetra.Zennetra.injection;

import com.zennetra.Zennetra.repository.api.ZennetraApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.Retrofit;

import javax.inject.Provider;

/**
 * Each get() calls ServicesModule again with a freshly resolved Retrofit. No ZennetraApiService
 * instance is kept here.
 */
public final class ServicesModule_ProvideRestApiServiceFactory implements Factory<ZennetraApiService> {
  private final Provider<Retrofit> retrofitClientProvider;

  public ServicesModule_ProvideRestApiServiceFactory(
      Provider<Retrofit> retrofitClientProvider) {
    this.retrofitClientProvider = retrofitClientProvider;
  }

  @Override
  public ZennetraApiService get() {
    return provideRestApiService(retrofitClientProvider.get());
  }

  public static ServicesModule_ProvideRestApiServiceFactory create(
      Provider<Retrofit> retrofitClientProvider) {
    return new ServicesModule_ProvideRestApiServiceFactory(retrofitClientProvider);
  }

  public static ZennetraApiService provideRestApiService(Retrofit retrofitClient) {
    // If the module method returns null, checkNotNullFromProvides throws a NullPointerException
    // rather than handing null to the caller.
    return Preconditions.checkNotNullFromProvides(ServicesModule.INSTANCE.provideRestApiService(retrofitClient));
  }
}
