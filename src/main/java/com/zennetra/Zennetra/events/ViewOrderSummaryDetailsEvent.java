/*
 * Carries one store order whose summary details are to be shown, held as given and returned
 * unchanged.
 */
package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.StoreOrder;

public class ViewOrderSummaryDetailsEvent {

    private StoreOrder mStorerder;

    public ViewOrderSummaryDetailsEvent(StoreOrder order){
        mStorerder = order;
    }

    public StoreOrder getStoreOrder(){
        return mStorerder;
    }
}
