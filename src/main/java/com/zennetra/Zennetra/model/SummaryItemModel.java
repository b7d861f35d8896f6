/*
 * Holds one summary line's name and quantity, both kept as strings.
 */
package com.zennetra.Zennetra.model;

public class SummaryItemModel {
	
	public String name;
	public String quantity;


	public SummaryItemModel(String name, String quantity) {
		super();
		this.name = name;
		this.quantity = quantity;
	}
	
	
}
