/*
 * Carries a new user location as an address.
 */
package com.zennetra.Zennetra.events;

import androidx.annotation.Nullable;

import com.zennetra.Zennetra.model.Address;

public class UserLocationChangeEvent extends BaseEvent {

    private Address mAddress;

    public UserLocationChangeEvent() {}

    /**
     * A null address leaves mAddress null and marks failure; the empty constructor leaves success
     * as BaseEvent sets it.
     */
    public UserLocationChangeEvent(@Nullable Address address) {
        if (address != null) {
            mAddress = address;
            setSuccess(true);
        } else {
            setSuccess(false);
        }
    }

    public Address getAddress() {
        return mAddress;
    }
}
