/*
 * Plain data holder for a related catalog item, filled by assigning its public fields.
 */
package com.zennetra.Zennetra.model;

public class Related {
    public int catalog_item_id;
    public String name;
    public double median_price;
    public String image_url;
    public String click_url;
    public int col_span;
    public String inview_url;
    public String impression_url;

    public Related() {

    }
}
