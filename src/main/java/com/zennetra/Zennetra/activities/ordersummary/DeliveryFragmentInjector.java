/*
 * OrderSummaryHiltFragment casts its generated component to this type to inject an
 * OrderSummaryFragment.
 */
package com.zennetra.Zennetra.activities.ordersummary;

public interface DeliveryFragmentInjector {
  void inject(OrderSummaryFragment trackingFragment);
}
