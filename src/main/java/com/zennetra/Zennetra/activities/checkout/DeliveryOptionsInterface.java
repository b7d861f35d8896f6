package com.zennetra.Zennetra.activities.checkout;

import com.zennetra.Zennetra.model.kt_DeliveryWindow;

/**
 * Contract for choosing between scheduling a delivery window and delivering now.
 */
public interface DeliveryOptionsInterface {

    void scheduleSelected();

    void deliverNowSelected();

    kt_DeliveryWindow getSelectedDeliveryOption();

    void updateWithNewCartData();

}
