/*
 * Supplies AvailabilityRepository objects built from three dependencies: the ZennetraApiService,
 * the content ApolloClient and the SharedPrefManager. Each get() resolves all three providers and
 * passes them to newInstance, which constructs a new repository, so no instance is kept here.
 */
package com.zennetra.Zennetra.repository;

import com.zennetra.Zennetra.repository.api.ZennetraApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

import com.zennetra.Zennetra.prefs.SharedPrefManager;
import com.apollographql.apollo.ApolloClient;

public final class AvailabilityRepository_Factory implements Factory<AvailabilityRepository> {
  private final Provider<ZennetraApiService> zennetraApiServiceProvider;

  /**
   * This field is typed only as ApolloClient, so the constructor argument alone decides whether
   * the content client or the EldeRio client is injected.
   */
  private final Provider<ApolloClient> apolloContentClientProvider;

  private final Provider<SharedPrefManager> sharedPrefManagerProvider;

  public AvailabilityRepository_Factory(Provider<ZennetraApiService> zennetraApiServiceProvider,
      Provider<ApolloClient> apolloContentClientProvider,
      Provider<SharedPrefManager> sharedPrefManagerProvider) {
    this.zennetraApiServiceProvider = zennetraApiServiceProvider;
    this.apolloContentClientProvider = apolloContentClientProvider;
    this.sharedPrefManagerProvider = sharedPrefManagerProvider;
  }

  @Override
  public AvailabilityRepository get() {
    // The argument order must match the AvailabilityRepository constructor: service, content
    // client, then preferences. All three types differ, so a swap would fail to compile.
    return newInstance(zennetraApiServiceProvider.get(), apolloContentClientProvider.get(), sharedPrefManagerProvider.get());
  }

  public static AvailabilityRepository_Factory create(
      Provider<ZennetraApiService> zennetraApiServiceProvider,
      Provider<ApolloClient> apolloContentClientProvider,
      Provider<SharedPrefManager> sharedPrefManagerProvider) {
    return new AvailabilityRepository_Factory(zennetraApiServiceProvider, apolloContentClientProvider, sharedPrefManagerProvider);
  }

  public static AvailabilityRepository newInstance(ZennetraApiService zennetraApiService,
      ApolloClient apolloContentClient, SharedPrefManager sharedPrefManager) {
    return new AvailabilityRepository(zennetraApiService, apolloContentClient, sharedPrefManager);
  }
}
