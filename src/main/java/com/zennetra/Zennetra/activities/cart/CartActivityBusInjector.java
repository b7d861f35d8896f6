package com.zennetra.Zennetra.activities.cart;

import l0.o.a.b;

/**
 * Assigns the activity's bus field directly. Call this before the activity uses bus.
 */
public final class CartActivityBusInjector {

  public static void injectBus(CartActivity cartActivity, b bus) {
    cartActivity.bus = bus;
  }
}
