/*
 * Wraps an address list in a response by storing a copy, so later changes to the caller's list do
 * not show here. A null list becomes an empty one.
 */
package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.Address;

import java.util.ArrayList;
import java.util.List;

public class AddressListCopyResponse extends ApiResponse {
	private List<Address> addresses;
	
	public AddressListCopyResponse(boolean success, List<Address> addresses) {
		if (addresses == null) {
			this.addresses = new ArrayList<Address>();
		} else {
			this.addresses = new ArrayList<Address>(addresses);
		}
		setSuccess(success);
	}
		
	public List<Address> getAddresses() {
		return addresses;
	}
}
