/*
 * Response wrapping a catalog item list by reference. Success is never set here, so it keeps
 * ApiResponse's default of true even for null.
 */
package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.CatalogItem;

import java.util.List;

public class CatalogItemListResponse extends ApiResponse {


	private List<CatalogItem> catalogItems;
	
	public CatalogItemListResponse(List<CatalogItem> catalogItems) {
		this.catalogItems = catalogItems;
	}

	public List<CatalogItem> getCatalogItems() {
		return catalogItems;
	}
}
