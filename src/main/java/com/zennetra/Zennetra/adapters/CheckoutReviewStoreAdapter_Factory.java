/*
 * Dagger factory that builds a CheckoutReviewStoreAdapter from a Context provider and a
 * delivery-list provider. get and provideInstance pull fresh values from both providers and
 * construct a new adapter on every call, so each result registers itself with a bus through the
 * adapter's constructor. create wraps the providers, and newCheckoutReviewStoreAdapter takes the
 * values directly.
 */
package com.zennetra.Zennetra.adapters;

import android.content.Context;

import com.zennetra.Zennetra.model.Delivery;

import dagger.internal.Factory;

import java.util.List;

import javax.inject.Provider;

public final class CheckoutReviewStoreAdapter_Factory implements Factory<CheckoutReviewStoreAdapter> {
  private final Provider<Context> contextProvider;

  private final Provider<List<Delivery>> dataProvider;

  public CheckoutReviewStoreAdapter_Factory(
      Provider<Context> contextProvider, Provider<List<Delivery>> dataProvider) {
    this.contextProvider = contextProvider;
    this.dataProvider = dataProvider;
  }

  @Override
  public CheckoutReviewStoreAdapter get() {
    return provideInstance(contextProvider, dataProvider);
  }

  public static CheckoutReviewStoreAdapter provideInstance(
      Provider<Context> contextProvider, Provider<List<Delivery>> dataProvider) {
    return new CheckoutReviewStoreAdapter(contextProvider.get(), dataProvider.get());
  }

  public static CheckoutReviewStoreAdapter_Factory create(
      Provider<Context> contextProvider, Provider<List<Delivery>> dataProvider) {
    return new CheckoutReviewStoreAdapter_Factory(contextProvider, dataProvider);
  }

  public static CheckoutReviewStoreAdapter newCheckoutReviewStoreAdapter(
      Context context, List<Delivery> data) {
    return new CheckoutReviewStoreAdapter(context, data);
  }
}
