package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.Store;

import java.util.ArrayList;
import java.util.List;

/**
 * Event that says whether or not a certain store is available.
 */
public class CheckStoreEvent extends BaseEvent {

    public List<Store> stores = new ArrayList<>();

    public CheckStoreEvent(List<Store> stores){
        this.stores = stores;
    }

    /**
     * ORs all stores' delivery_type values, e.g. 1 and 2 give 3; no stores gives 0.
     */
    public int getDeliveryTypes() {
        int types = 0;
        for (Store store : stores) {
            types = types | store.getDeliveryType();
        }

        return types;
    }
}
