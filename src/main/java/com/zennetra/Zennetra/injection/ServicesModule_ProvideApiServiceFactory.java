/*
 * Turns a Retrofit client into the ZennetraApiService through ServicesModule.INSTANCE. get() pulls
 * a Retrofit from its provider on each call, then passes it to provideApiService, which rejects a
 * null service through checkNotNullFromProvides.
 */
package com.zennetra.Zennetra.injection;

import com.zennetra.Zennetra.repository.api.ZennetraApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.Retrofit;

import javax.inject.Provider;

public final class ServicesModule_ProvideApiServiceFactory implements Factory<ZennetraApiService> {
  private final Provider<Retrofit> zennetraRetrofitClientProvider;

  public ServicesModule_ProvideApiServiceFactory(
      Provider<Retrofit> zennetraRetrofitClientProvider) {
    this.zennetraRetrofitClientProvider = zennetraRetrofitClientProvider;
  }

  public static ServicesModule_ProvideApiServiceFactory create(
      Provider<Retrofit> zennetraRetrofitClientProvider) {
    return new ServicesModule_ProvideApiServiceFactory(zennetraRetrofitClientProvider);
  }

  /**
   * Static entry that takes any Retrofit directly and skips the provider; the module does the
   * actual creation.
   */
  public static ZennetraApiService provideApiService(Retrofit zennetraRetrofitClient) {
    return Preconditions.checkNotNullFromProvides(ServicesModule.INSTANCE.provideApiService(zennetraRetrofitClient));
  }

  @Override
  public ZennetraApiService get() {
    return provideApiService(zennetraRetrofitClientProvider.get());
  }
}
