/*
 * Returns an address together with whether it was changed; success is true only when the address
 * is non-null.
 */
package com.zennetra.Zennetra.events;

import androidx.annotation.Nullable;

import com.zennetra.Zennetra.model.Address;

public class UserAddressEvent extends BaseEvent {

	public Address returnedAddress;
	public boolean wasChanged;

	/**
	 * Delegates with wasChanged set to false.
	 */
	public UserAddressEvent(@Nullable Address address) {
		this(address, false);
	}

	public UserAddressEvent(@Nullable Address address, boolean wasChanged) {
		this.returnedAddress = address;
		this.wasChanged = wasChanged;

		if (address == null) {
			setSuccess(false);
		} else {
			setSuccess(true);
		}
	}
}
