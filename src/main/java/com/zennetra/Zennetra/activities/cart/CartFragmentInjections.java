package com.zennetra.Zennetra.activities.cart;

import com.zennetra.Zennetra.api.ZennetraAPI;

import com.squareup.otto.Bus;

public final class CartFragmentInjections {

  /**
   * Assigns the field directly. Call this before the fragment uses zennetraAPI.
   */
  public static void injectZennetraApi(CartFragment cartFragment, ZennetraAPI zennetraApi) {
    cartFragment.zennetraAPI = zennetraApi;
  }

  /**
   * Assigns the fragment's bus field directly, with no checks.
   */
  public static void injectBus(CartFragment cartFragment, Bus bus) {
    cartFragment.bus = bus;
  }
}
