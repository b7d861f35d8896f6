/*
 * Roll-up type that adds nothing to CheckoutRollUp, so only its type sets it apart.
 */
package com.zennetra.Zennetra.model;

import java.util.List;

public class PickupRollUp extends CheckoutRollUp {

    public PickupRollUp(List<Delivery> deliveries) {
        super(deliveries);
    }
}
