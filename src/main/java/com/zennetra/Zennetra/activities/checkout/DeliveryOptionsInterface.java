/*
 * Callbacks for choosing scheduled or immediate delivery, reading the chosen window, and
 * refreshing from new cart data.
 */
package com.zennetra.Zennetra.activities.checkout;

import com.zennetra.Zennetra.model.DeliveryWindow;

public interface DeliveryOptionsInterface {

    void scheduleSelected();

    void deliverNowSelected();

    DeliveryWindow getSelectedDeliveryOption();

    void updateWithNewCartData();

}
