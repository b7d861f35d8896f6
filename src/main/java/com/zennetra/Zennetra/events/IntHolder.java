/*
 * Immutable wrapper passing one int, set at construction.
 */
package com.zennetra.Zennetra.events;

public class IntHolder {

	private int value;
	
	public IntHolder(int value) {
		this.value = value;
	}
	
	/**
	 * @return the value
	 */
	public int getValue() {
		return value;
	}
}
