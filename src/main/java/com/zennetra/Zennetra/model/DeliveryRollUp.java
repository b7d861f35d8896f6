/*
 * Roll-up type that adds nothing to CheckoutRollUp, so only its type sets it apart.
 */
package com.zennetra.Zennetra.model;

import java.util.List;

public class DeliveryRollUp extends CheckoutRollUp {

    public DeliveryRollUp(List<Delivery> deliveries) {
        super(deliveries);
    }
}
