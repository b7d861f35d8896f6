package com.zennetra.Zennetra.repository;

import com.zennetra.Zennetra.repository.api.ZennetraApiService;

import dagger.internal.Factory;

import javax.inject.Provider;
import com.apollographql.apollo.ApolloClient;

public final class ProductRepository_Factory implements Factory<ProductRepository> {
  private final Provider<ZennetraApiService> zennetraApiServiceProvider;

  private final Provider<ApolloClient> apolloContentClientProvider;

  /**
   * The content and API clients share the type ApolloClient, so the compiler cannot catch them being
   * swapped.
   */
  private final Provider<ApolloClient> eldeRioClientProvider;

  public ProductRepository_Factory(Provider<ZennetraApiService> zennetraApiServiceProvider,
      Provider<ApolloClient> apolloContentClientProvider,
      Provider<ApolloClient> eldeRioClientProvider) {
    this.zennetraApiServiceProvider = zennetraApiServiceProvider;
    this.apolloContentClientProvider = apolloContentClientProvider;
    this.eldeRioClientProvider = eldeRioClientProvider;
  }

  @Override
  public ProductRepository get() {
    // The order is API service, content client, then API client. Reversing the two ApolloClient
    // arguments here, in create or in newInstance, would still compile but wire in the wrong
    // client.
    return newInstance(zennetraApiServiceProvider.get(), apolloContentClientProvider.get(), eldeRioClientProvider.get());
  }

  public static ProductRepository_Factory create(
      Provider<ZennetraApiService> zennetraApiServiceProvider,
      Provider<ApolloClient> apolloContentClientProvider,
      Provider<ApolloClient> eldeRioClientProvider) {
    return new ProductRepository_Factory(zennetraApiServiceProvider, apolloContentClientProvider, eldeRioClientProvider);
  }

  public static ProductRepository newInstance(ZennetraApiService zennetraApiService,
      ApolloClient apolloContentClient, ApolloClient eldeRioClient) {
    return new ProductRepository(zennetraApiService, apolloContentClient, eldeRioClient);
  }
}
