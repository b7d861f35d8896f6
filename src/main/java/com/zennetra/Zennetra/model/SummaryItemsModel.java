/*
 * Wraps the list of item lines for a summary; the list is stored as passed.
 */
package com.zennetra.Zennetra.model;

import java.util.List;

public class SummaryItemsModel extends ZennetraBaseModel {

	public List<SummaryItemModel> items;

	public SummaryItemsModel(List<SummaryItemModel> items) {
		super();
		this.items = items;
	}
	
	
}
