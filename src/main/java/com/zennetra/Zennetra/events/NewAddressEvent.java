package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.Address;

/**
 * Event that relays a newly added address.
 */
public class NewAddressEvent {
    /**
     * Public and null until a caller assigns it; no constructor sets it.
     */
    public Address address;
}
