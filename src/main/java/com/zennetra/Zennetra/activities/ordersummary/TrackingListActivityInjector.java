/*
 * OrderSummaryHiltActivity casts its generated component to this type to inject a
 * TrackingListActivity.
 */
package com.zennetra.Zennetra.activities.ordersummary;

public interface TrackingListActivityInjector {
  void inject(TrackingListActivity trackingListActivity);
}
