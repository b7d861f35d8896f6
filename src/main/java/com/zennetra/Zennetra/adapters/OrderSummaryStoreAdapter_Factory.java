/*
 * Builds OrderSummaryStoreAdapter instances for dependency injection from five providers: context,
 * order id, order list, delivery address and gift flag. The constructor only stores the providers.
 * Each get() reads one value from every provider and passes them to the adapter constructor, so
 * every call yields a new adapter. The static create wraps a set of providers in a factory, and
 * newOrderSummaryStoreAdapter builds an adapter from plain values without any provider.
 */
package com.zennetra.Zennetra.adapters;

import android.content.Context;

import com.zennetra.Zennetra.model.Address;
import com.zennetra.Zennetra.model.StoreOrder;

import dagger.internal.Factory;

import java.util.List;

import javax.inject.Provider;

public final class OrderSummaryStoreAdapter_Factory implements Factory<OrderSummaryStoreAdapter> {
  private final Provider<Context> contextProvider;

  private final Provider<Integer> orderIdProvider;

  private final Provider<List<StoreOrder>> dataProvider;

  private final Provider<Address> deliveryAddressProvider;

  private final Provider<Boolean> isGiftProvider;

  public OrderSummaryStoreAdapter_Factory(Provider<Context> contextProvider,
      Provider<Integer> orderIdProvider, Provider<List<StoreOrder>> dataProvider,
      Provider<Address> deliveryAddressProvider, Provider<Boolean> isGiftProvider) {
    this.contextProvider = contextProvider;
    this.orderIdProvider = orderIdProvider;
    this.dataProvider = dataProvider;
    this.deliveryAddressProvider = deliveryAddressProvider;
    this.isGiftProvider = isGiftProvider;
  }

  @Override
  public OrderSummaryStoreAdapter get() {
    // Delegates to the static provideInstance, so the factory holds no state beyond its five
    // providers.
    return provideInstance(contextProvider, orderIdProvider, dataProvider, deliveryAddressProvider, isGiftProvider);
  }

  public static OrderSummaryStoreAdapter provideInstance(Provider<Context> contextProvider,
      Provider<Integer> orderIdProvider, Provider<List<StoreOrder>> dataProvider,
      Provider<Address> deliveryAddressProvider, Provider<Boolean> isGiftProvider) {
    // Each provider is queried exactly once per adapter, in the constructor's argument order:
    // context, order id, list, address, gift flag.
    return new OrderSummaryStoreAdapter(contextProvider.get(), orderIdProvider.get(), dataProvider.get(), deliveryAddressProvider.get(), isGiftProvider.get());
  }

  public static OrderSummaryStoreAdapter_Factory create(Provider<Context> contextProvider,
      Provider<Integer> orderIdProvider, Provider<List<StoreOrder>> dataProvider,
      Provider<Address> deliveryAddressProvider, Provider<Boolean> isGiftProvider) {
    return new OrderSummaryStoreAdapter_Factory(contextProvider, orderIdProvider, dataProvider, deliveryAddressProvider, isGiftProvider);
  }

  /**
   * For callers that already hold the values; no provider is involved.
   */
  public static OrderSummaryStoreAdapter newOrderSummaryStoreAdapter(Context context, int orderId,
      List<StoreOrder> data, Address deliveryAddress, boolean isGift) {
    return new OrderSummaryStoreAdapter(context, orderId, data, deliveryAddress, isGift);
  }
}
