/*
 * Holds the given address list by reference in a public field, and a null list stays null.
 */
package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.Address;

import java.util.ArrayList;

public class AddressListResponse extends ApiResponse {

    public ArrayList<Address> addresses;

    public AddressListResponse(boolean success, ArrayList<Address> addresses) {
        setSuccess(success);
        this.addresses = addresses;
    }
}
