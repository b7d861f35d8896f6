/*
 * Builds AvailableStoresBaseAdapter instances for Dagger from a context provider and a store-list
 * provider. get delegates to provideInstance, which queries both providers on every call. Each
 * call therefore creates a new adapter, and that adapter registers itself on the bus.
 */
package com.zennetra.Zennetra.activities.productdetail;

import android.content.Context;

import com.zennetra.Zennetra.model.Availability;

import dagger.internal.Factory;

import java.util.List;

import javax.inject.Provider;

public final class AvailableStoresBaseAdapter_Factory implements Factory<AvailableStoresBaseAdapter> {
  private final Provider<Context> contextProvider;

  private final Provider<List<Availability>> availableStoresProvider;

  public AvailableStoresBaseAdapter_Factory(Provider<Context> contextProvider,
      Provider<List<Availability>> availableStoresProvider) {
    this.contextProvider = contextProvider;
    this.availableStoresProvider = availableStoresProvider;
  }

  @Override
  public AvailableStoresBaseAdapter get() {
    return provideInstance(contextProvider, availableStoresProvider);
  }

  public static AvailableStoresBaseAdapter provideInstance(Provider<Context> contextProvider,
      Provider<List<Availability>> availableStoresProvider) {
    return new AvailableStoresBaseAdapter(contextProvider.get(), availableStoresProvider.get());
  }

  /**
   * Only wraps the providers; nothing is read from them until get is called.
   */
  public static AvailableStoresBaseAdapter_Factory create(Provider<Context> contextProvider,
      Provider<List<Availability>> availableStoresProvider) {
    return new AvailableStoresBaseAdapter_Factory(contextProvider, availableStoresProvider);
  }

  /**
   * Skips the providers and builds an adapter directly from the given values.
   */
  public static AvailableStoresBaseAdapter newAvailableStoresBaseAdapter(Context context,
      List<Availability> availableStores) {
    return new AvailableStoresBaseAdapter(context, availableStores);
  }
}
