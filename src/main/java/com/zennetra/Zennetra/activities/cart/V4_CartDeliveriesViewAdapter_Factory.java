/*
 * Builds V4_CartDeliveriesViewAdapter instances from a Context provider and a delivery-list
 * provider. get() and provideInstance read both providers on every call and construct a new
 * adapter, which registers itself on a bus each time. create wraps the providers in a factory, and
 * newV4_CartDeliveriesViewAdapter constructs an adapter from plain values.
 */
package com.zennetra.Zennetra.activities.cart;

import android.content.Context;

import com.zennetra.Zennetra.model.Delivery;

import dagger.internal.Factory;

import java.util.List;

import javax.inject.Provider;

public final class V4_CartDeliveriesViewAdapter_Factory implements Factory<V4_CartDeliveriesViewAdapter> {
  private final Provider<Context> contextProvider;

  private final Provider<List<Delivery>> deliveriesProvider;

  public V4_CartDeliveriesViewAdapter_Factory(Provider<Context> contextProvider,
      Provider<List<Delivery>> deliveriesProvider) {
    this.contextProvider = contextProvider;
    this.deliveriesProvider = deliveriesProvider;
  }

  @Override
  public V4_CartDeliveriesViewAdapter get() {
    // Each call returns a distinct adapter, not a cached one.
    return provideInstance(contextProvider, deliveriesProvider);
  }

  public static V4_CartDeliveriesViewAdapter provideInstance(Provider<Context> contextProvider,
      Provider<List<Delivery>> deliveriesProvider) {
    return new V4_CartDeliveriesViewAdapter(contextProvider.get(), deliveriesProvider.get());
  }

  public static V4_CartDeliveriesViewAdapter_Factory create(Provider<Context> contextProvider, Provider<List<Delivery>> deliveriesProvider) {
    return new V4_CartDeliveriesViewAdapter_Factory(contextProvider, deliveriesProvider);
  }

  public static V4_CartDeliveriesViewAdapter newV4_CartDeliveriesViewAdapter(Context context, List<Delivery> deliveries) {
    return new V4_CartDeliveriesViewAdapter(context, deliveries);
  }
}
