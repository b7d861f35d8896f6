/*
 * Carries a deliver-now flag, true by default, and a delivery date string that starts null.
 */
package com.zennetra.Zennetra.model;

public class DeliveryRequestInfo {
	public boolean deliverNow = true;
	public String deliveryDate;
}
