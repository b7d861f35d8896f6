/*
 * Result of a card check: the valid flag comes from the constructor, and the error and detail are
 * left for callers to fill in.
 */
package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.CreditCardError;

public class CreditCardErrorHolder {
	public CreditCardError creditCardError;
	public boolean valid = false;
	public String detail = "";
	
	public CreditCardErrorHolder(boolean valid) {		
		this.valid = valid;
	}
}
