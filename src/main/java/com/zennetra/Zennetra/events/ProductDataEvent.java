/*
 * Wraps a list of product models in a public field, stored as passed without copying.
 */
package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.ZennetraBaseModel;

import java.util.List;

public class ProductDataEvent extends BaseEvent {
	
	public List<ZennetraBaseModel> productData;
	
	public ProductDataEvent(List<ZennetraBaseModel> products){
		this.productData = products;
	}
}
