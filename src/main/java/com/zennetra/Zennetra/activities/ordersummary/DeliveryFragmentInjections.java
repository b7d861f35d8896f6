/*
 * Static setters that write the event bus and API directly into an OrderSummaryFragment's fields,
 * so those fields must be visible within this package.
 */
package com.zennetra.Zennetra.activities.ordersummary;

import com.zennetra.Zennetra.api.ZennetraAPI;

import com.squareup.otto.Bus;

public final class DeliveryFragmentInjections {

  public static void injectEventBus(OrderSummaryFragment target, Bus eventBus) {
    target.eventBus = eventBus;
  }

  public static void injectApi(OrderSummaryFragment target, ZennetraAPI api) {
    target.api = api;
  }
}
