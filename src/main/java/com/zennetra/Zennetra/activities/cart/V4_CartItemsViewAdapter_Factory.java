/*
 * Builds V4_CartItemsViewAdapter instances from providers for the Context, the cart items and the
 * coded messages. get() delegates to provideInstance, which reads all three providers again and
 * constructs a new adapter on every call. Each construction registers that adapter on a bus.
 * create builds the factory from providers, and newV4_CartItemsViewAdapter builds an adapter from
 * plain values.
 */
package com.zennetra.Zennetra.activities.cart;

import android.content.Context;

import com.zennetra.Zennetra.model.CodedMessage;
import com.zennetra.Zennetra.model.CartItem;

import dagger.internal.Factory;

import java.util.List;

import javax.inject.Provider;

public final class V4_CartItemsViewAdapter_Factory implements Factory<V4_CartItemsViewAdapter> {
  private final Provider<Context> contextProvider;

  private final Provider<List<CartItem>> cartItemsProvider;

  private final Provider<List<CodedMessage>> codedMessagesProvider;

  public V4_CartItemsViewAdapter_Factory(Provider<Context> contextProvider,
      Provider<List<CartItem>> cartItemsProvider,
      Provider<List<CodedMessage>> codedMessagesProvider) {
    this.contextProvider = contextProvider;
    this.cartItemsProvider = cartItemsProvider;
    this.codedMessagesProvider = codedMessagesProvider;
  }

  @Override
  public V4_CartItemsViewAdapter get() {
    return provideInstance(contextProvider, cartItemsProvider, codedMessagesProvider);
  }

  public static V4_CartItemsViewAdapter provideInstance(Provider<Context> contextProvider,
      Provider<List<CartItem>> cartItemsProvider,
      Provider<List<CodedMessage>> codedMessagesProvider) {
    // The coded-message provider has to supply a non-null list, because the adapter iterates it on
    // each bind. V4_CartDeliveriesViewAdapter constructs the adapter with new and substitutes an
    // empty list itself.
    return new V4_CartItemsViewAdapter(contextProvider.get(), cartItemsProvider.get(), codedMessagesProvider.get());
  }

  public static V4_CartItemsViewAdapter_Factory create(Provider<Context> contextProvider, Provider<List<CartItem>> cartItemsProvider, Provider<List<CodedMessage>> codedMessagesProvider) {
    return new V4_CartItemsViewAdapter_Factory(contextProvider, cartItemsProvider, codedMessagesProvider);
  }

  public static V4_CartItemsViewAdapter newV4_CartItemsViewAdapter(Context context, List<CartItem> cartItems,
      List<CodedMessage> codedMessages) {
    return new V4_CartItemsViewAdapter(context, cartItems, codedMessages);
  }
}
