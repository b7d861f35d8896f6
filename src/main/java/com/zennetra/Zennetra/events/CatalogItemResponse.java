/*
 * Response holding one CatalogItem. Success keeps the inherited default of true whether or not the
 * item is null.
 */
package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.CatalogItem;

public class CatalogItemResponse extends ApiResponse {


	private CatalogItem catalogItem;
	
	public CatalogItemResponse(CatalogItem catalogItem) {
		this.catalogItem = catalogItem;
	}

	public CatalogItem getCatalogItem() {
		return catalogItem;
	}
}
