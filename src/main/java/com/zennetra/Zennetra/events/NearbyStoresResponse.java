/*
 * Store list response. The constructor replaces the empty default list with the argument, so a
 * null argument is kept as null.
 */
package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.Store;

import java.util.ArrayList;
import java.util.List;

public class NearbyStoresResponse extends ApiResponse {

    public List<Store> stores = new ArrayList<Store>();

    public NearbyStoresResponse(List<Store> stores) {
        this.stores = stores;
    }
}
