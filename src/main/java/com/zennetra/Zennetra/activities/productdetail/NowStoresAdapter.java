/*
 * Specialises the store-list adapter for the Now tab. It tags quantity-selector events as NOW,
 * takes store lists from ChangeAvailableNowStoresEvent and takes quantities from
 * UpdateQuantityEvent for its own tab. It also tells its parent fragment whether to show the
 * empty-list text.
 */
package com.zennetra.Zennetra.activities.productdetail;

import android.content.Context;

import com.zennetra.Zennetra.events.ChangeAvailableNowStoresEvent;
import com.zennetra.Zennetra.events.OpenQuantitySelectorEvent;
import com.zennetra.Zennetra.events.UpdateQuantityEvent;
import com.zennetra.Zennetra.model.Availability;
import com.squareup.otto.Subscribe;

import java.util.List;

public class NowStoresAdapter extends AvailableStoresBaseAdapter {
    private DeliverNowStoresFragment mParent;

    public NowStoresAdapter(Context context, List<Availability> availableStores, DeliverNowStoresFragment parent) {
        super(context, availableStores);
        mParent = parent;
    }

    @Override
    public OpenQuantitySelectorEvent.ReturnDeliveryType getReturnDeliveryType() {
        return OpenQuantitySelectorEvent.ReturnDeliveryType.NOW;
    }

    @Override
    @Subscribe
    public void onChangeAvailableNowStoresEvent(ChangeAvailableNowStoresEvent event) {
        updateAvailableStoreData(event.getAvailableStores(), event.getVariantId());

        // After the update above, the event's list and the adapter's list are the same object, so
        // checking either gives the same result.
        if (event.getAvailableStores().isEmpty()) {
            mParent.showNoStoreAvailableText();
        } else {
            mParent.hideNoStoreAvailableText();
        }
    }

    @Override
    @Subscribe
    public void onUpdateQuantityEvent(UpdateQuantityEvent event) {
        // Quantity events for other tabs are ignored.
        if (event.getTab().equals(UpdateQuantityEvent.Tab.NOW)) {
            updateAddToCartCount(event.getItemId(), event.getNewQuantity());
        }
    }

    /**
     * Returning false means must-schedule stores get the ETA prefix instead of the schedule-only
     * label.
     */
    @Override
    public boolean showEarliestDeliveryMessage() {return false;}
}
