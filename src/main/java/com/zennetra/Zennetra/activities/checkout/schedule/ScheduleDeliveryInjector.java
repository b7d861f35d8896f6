/*
 * Injection entry point that fills the dependencies of a ScheduleDeliveryActivity.
 */
package com.zennetra.Zennetra.activities.checkout.schedule;

public interface ScheduleDeliveryInjector {
    void injectScheduleDelivery(ScheduleDeliveryActivity activity);
  }
