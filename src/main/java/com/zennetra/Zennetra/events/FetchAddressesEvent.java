/*
 * Address fetch result whose success flag comes from the caller. The list is stored as given, so
 * it may be null or shared with the caller.
 */
package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.Address;

import java.util.ArrayList;

public class FetchAddressesEvent extends BaseEvent {

    public ArrayList<Address> returnedAddresses;

    public FetchAddressesEvent(boolean success, ArrayList<Address> returnedAddresses) {
        super();
        setSuccess(success);
        this.returnedAddresses = returnedAddresses;
    }
}
