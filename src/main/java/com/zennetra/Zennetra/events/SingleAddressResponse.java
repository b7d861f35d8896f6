/*
 * Response for one address. Success tracks whether the given address is non-null, and the
 * no-argument form keeps the default of true with a null address.
 */
package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.Address;

public class SingleAddressResponse extends ApiResponse {
    private Address address;

    public SingleAddressResponse() {

    }

    public SingleAddressResponse(Address address) {
        if (address != null) {
            this.address = address;
            setSuccess(true);
        } else {
            setSuccess(false);
        }
    }

}
