/*
 * Deprecated host contract for scheduling screens: request a window per store, find deliveries by
 * store, switch method, set title and button text.
 */
package com.zennetra.Zennetra.activities.checkout;

import com.zennetra.Zennetra.model.Delivery;
import com.zennetra.Zennetra.model.DeliveryWindow;

@Deprecated
public interface SchedulerInterface {

    void sendSingleRequestForDelivery(DeliveryWindow chosenDelivery, int storeId);

    Delivery findDeliveryByStoreId(int storeId);

    void switchDeliveryMethod();

    void setTitleText(String text);

    String getButtonText();
}
