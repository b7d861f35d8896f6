/*
 * Relays matching addresses together with a success flag supplied by the caller.
 */
package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * Event that relays information about matching addresses.
 */
public class MatchAddressEvent extends BaseEvent {
    private List<Address> mAddresses;

    /**
     * Copies the list, so later changes to the caller's list don't show here. A null list becomes
     * an empty one, so getAddresses() never returns null.
     */
    public MatchAddressEvent(boolean success, List<Address> addresses) {
        if (addresses == null) {
            mAddresses = new ArrayList<>();
        } else {
            mAddresses = new ArrayList<>(addresses);
        }
        setSuccess(success);
    }

    public List<Address> getAddresses() {
        return mAddresses;
    }
}
