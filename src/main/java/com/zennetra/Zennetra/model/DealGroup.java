package com.zennetra.Zennetra.model;

import java.util.List;

/**
 * Groups catalog items under a title, an int key and a click URL.
 */
public class DealGroup {
    public String title;
    public int key;
    public String click_url;
    public List<CatalogItem> catalog_items;
}
