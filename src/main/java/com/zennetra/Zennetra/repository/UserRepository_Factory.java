/*
 * Supplies UserRepository objects built from the ZennetraApiService, the SharedPrefManager and the
 * content ApolloClient. get() resolves all three providers on every call and passes them to
 * newInstance, which calls the constructor, so each call yields a new repository and none is kept.
 */
package com.zennetra.Zennetra.repository;

import com.zennetra.Zennetra.repository.api.ZennetraApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

import com.zennetra.Zennetra.prefs.SharedPrefManager;
import com.apollographql.apollo.ApolloClient;

public final class UserRepository_Factory implements Factory<UserRepository> {
  private final Provider<ZennetraApiService> zennetraApiServiceProvider;

  private final Provider<SharedPrefManager> sharedPreferenceManagerProvider;

  /**
   * Any ApolloClient provider fits this field, so only the caller's wiring decides that the
   * content client, not the EldeRio one, arrives here.
   */
  private final Provider<ApolloClient> apolloContentClientProvider;

  public UserRepository_Factory(Provider<ZennetraApiService> zennetraApiServiceProvider,
      Provider<SharedPrefManager> sharedPreferenceManagerProvider,
      Provider<ApolloClient> apolloContentClientProvider) {
    this.zennetraApiServiceProvider = zennetraApiServiceProvider;
    this.sharedPreferenceManagerProvider = sharedPreferenceManagerProvider;
    this.apolloContentClientProvider = apolloContentClientProvider;
  }

  @Override
  public UserRepository get() {
    // The order here is service, preferences, then client, which differs from
    // AvailabilityRepository_Factory. The three types are distinct, so a mix-up fails to compile.
    return newInstance(zennetraApiServiceProvider.get(), sharedPreferenceManagerProvider.get(), apolloContentClientProvider.get());
  }

  public static UserRepository_Factory create(Provider<ZennetraApiService> zennetraApiServiceProvider,
      Provider<SharedPrefManager> sharedPreferenceManagerProvider,
      Provider<ApolloClient> apolloContentClientProvider) {
    return new UserRepository_Factory(zennetraApiServiceProvider, sharedPreferenceManagerProvider, apolloContentClientProvider);
  }

  public static UserRepository newInstance(ZennetraApiService zennetraApiService,
      SharedPrefManager sharedPreferenceManager, ApolloClient apolloContentClient) {
    return new UserRepository(zennetraApiService, sharedPreferenceManager, apolloContentClient);
  }
}
