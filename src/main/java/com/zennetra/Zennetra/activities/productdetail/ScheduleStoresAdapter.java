/*
 * Adapts available stores for the later-delivery tab on top of AvailableStoresBaseAdapter.
 * Reporting LATER as its return delivery type makes quantity choices from its rows come back as
 * Tab.LATER updates. Its bus handlers refresh the base adapter's store data from scheduled-store
 * change events, toggle the parent fragment's no-store text, and apply quantity updates only for
 * the LATER tab.
 */
package com.zennetra.Zennetra.activities.productdetail;

import android.content.Context;

import com.zennetra.Zennetra.events.ChangeAvailableScheduledStoresEvent;
import com.zennetra.Zennetra.events.OpenQuantitySelectorEvent;
import com.zennetra.Zennetra.events.UpdateQuantityEvent;
import com.zennetra.Zennetra.model.Availability;
import com.squareup.otto.Subscribe;

import java.util.List;

public class ScheduleStoresAdapter extends AvailableStoresBaseAdapter {
    /**
     * Fragment whose no-store label is shown or hidden after each scheduled-store update.
     */
    private DeliveryLaterStoresFragment mParent;


    public ScheduleStoresAdapter(Context context, List<Availability> availableStoreList, DeliveryLaterStoresFragment parent) {
        super(context, availableStoreList);
        mParent = parent;
    }

    @Override
    public OpenQuantitySelectorEvent.ReturnDeliveryType getReturnDeliveryType() {
        return OpenQuantitySelectorEvent.ReturnDeliveryType.LATER;
    }

    @Override
    @Subscribe
    public void onV4_ChangeAvailableScheduledStoresEvent(ChangeAvailableScheduledStoresEvent event) {
        // Store data is replaced first, and then the empty-state label is shown for an empty list
        // or hidden for any other.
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
        // The bus hands each UpdateQuantityEvent to every registered subscriber, so this tab check
        // keeps other tabs' quantity changes out of this list.
        if (event.getTab().equals(UpdateQuantityEvent.Tab.LATER)) {
            updateAddToCartCount(event.getItemId(), event.getNewQuantity());
        }
    }
}
