/*
 * Assigns the given event bus directly into the cart activity's bus field.
 */
package com.zennetra.Zennetra.activities.cart;

import com.squareup.otto.Bus;

public final class CartActivityBusInjector {

  public static void injectBus(CartActivity cartActivity, Bus bus) {
    cartActivity.bus = bus;
  }
}
