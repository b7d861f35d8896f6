/*
 * Immutable wrapper passing one boolean, set once at construction.
 */
package com.zennetra.Zennetra.events;

public class BooleanHolder {

	private boolean value;

	public BooleanHolder(boolean value) {
		this.value = value;
	}
	
	/**
	 * @return the value
	 */
	public boolean getValue() {
		return value;
	}
}
