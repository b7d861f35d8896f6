/*
 * Adapts available stores for the shipping tab on top of AvailableStoresBaseAdapter. Reporting
 * SHIP as its return delivery type makes quantity choices from its rows come back as Tab.SHIPPING
 * updates. Its handlers refresh store data from shipping-store change events, toggle the parent
 * fragment's no-store text, and apply only SHIPPING quantity updates.
 */
package com.zennetra.Zennetra.activities.productdetail;

import android.content.Context;

import com.zennetra.Zennetra.events.ChangeAvailableShippingStoresEvent;
import com.zennetra.Zennetra.events.OpenQuantitySelectorEvent;
import com.zennetra.Zennetra.events.UpdateQuantityEvent;
import com.zennetra.Zennetra.model.Availability;
import com.squareup.otto.Subscribe;

import java.util.List;

public class ShipStoresAdapter extends AvailableStoresBaseAdapter {
    /**
     * Fragment that owns the shipping no-store label this adapter toggles.
     */
    private ShipStoresFragment mParent;

    public ShipStoresAdapter(Context context, List<Availability> availableStoreList, ShipStoresFragment parent) {
        super(context, availableStoreList);
        mParent = parent;
    }

    @Override
    public OpenQuantitySelectorEvent.ReturnDeliveryType getReturnDeliveryType() {
        return OpenQuantitySelectorEvent.ReturnDeliveryType.SHIP;
    }

    @Override
    @Subscribe
    public void onV4_ChangeAvailableShippingStoresEvent(ChangeAvailableShippingStoresEvent event) {
        // The data update comes before the emptiness check, so the label matches the list just
        // shown.
        updateAvailableStoreData(event.getAvailableStores(), event.getVariantId());
        if (event.getAvailableStores().isEmpty()) {
            mParent.showNoStoreAvailableText();
        } else {
            mParent.hideNoStoreAvailableText();
        }
    }


    @Override
    @Subscribe
    public void onUpdateQuantityEvent(UpdateQuantityEvent event) {
        // Filters on SHIPPING because quantity updates for the now and later tabs reach every
        // registered subscriber too.
        if (event.getTab().equals(UpdateQuantityEvent.Tab.SHIPPING)) {
            updateAddToCartCount(event.getItemId(), event.getNewQuantity());
        }
    }

}
