/*
 * ZennetraItemModel holds one catalog item's display data, including price, category path and
 * image and text sizes.
 */
package com.zennetra.Zennetra.model;

import java.util.List;

public class ZennetraItemModel {

	
	public int catalog_item_id;
	public String url;
	public String image_url;
	public String text;
	public String category;
	public String categoryName;
	public String brand_name;
	public String image_background_color;
	/**
	 * Starts as an empty string rather than null, so reading it before assignment gives "" instead
	 * of null.
	 */
	public String text_color = "";
    public List<SimpleCategory> category_path;
    public double price;

    /**
     * Sizes start at 0 until they are assigned.
     */
    public int image_height = 0;
	public int image_width = 0;
    public int text_height = 0;
	
	public ZennetraItemModel() {
		
	}
}
