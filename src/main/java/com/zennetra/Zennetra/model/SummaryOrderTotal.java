/*
 * Holds an order total already formatted as a string.
 */
package com.zennetra.Zennetra.model;

public class SummaryOrderTotal {

	public String total;
	
	public SummaryOrderTotal(String total) {
		super();
		this.total = total;
	}
	
}
