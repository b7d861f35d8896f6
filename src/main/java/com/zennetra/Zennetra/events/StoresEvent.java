/*
 * Carries a list of stores and merges their delivery types into one bit set.
 */
package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.Store;

import java.util.ArrayList;
import java.util.List;

public class StoresEvent extends BaseEvent {
	
	public List<Store> stores = new ArrayList<>();
	
	public StoresEvent(List<Store> newStores){
		this.stores = newStores;
	}

	/**
	 * ORs each store's delivery-type bits together, so stores with 1 and 2 give 3; an empty list
	 * gives 0, and the list must not be null.
	 */
	public int getDeliveryTypes() {
		int deliveryType = 0;

		for (Store store : stores) {
			deliveryType = deliveryType | store.getDeliveryType();
		}
		return deliveryType;
	}
}
