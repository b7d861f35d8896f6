/*
 * Carries one address plus a saved flag. Success depends on the address alone: it is true when the
 * address is non-null, so saved never affects it. The one-argument constructor sets saved to
 * false.
 */
package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.Address;

public class AddressResponse extends ApiResponse {
    public Address address;
    public boolean saved;

    public AddressResponse(Address address) {
        this(address, false);
    }

    public AddressResponse(Address address, boolean saved) {
        this.address = address;
        this.saved = saved;

        if (address == null) {
            setSuccess(false);
        } else {
            setSuccess(true);
        }
    }
}
