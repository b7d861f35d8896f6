/*
 * Store list response. The argument replaces the empty default list, even when the argument is
 * null.
 */
package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.Store;

import java.util.ArrayList;
import java.util.List;

public class StoreListResponse extends ApiResponse {
    public List<Store> stores = new ArrayList<Store>();

    public StoreListResponse(List<Store> stores) {
        this.stores = stores;
    }
}
