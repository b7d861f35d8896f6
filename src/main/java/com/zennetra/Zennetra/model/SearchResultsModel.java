package com.zennetra.Zennetra.model;

import java.util.List;

/**
 * One search hit: name, image, price range, brand, link, availability and sponsored flags, its
 * category path and a highlighted name.
 */
public class SearchResultsModel {
    public int object_id;
    public String name;
    public String image_url;
    public String price_range;
    public String brand_name;
    public String click_url;
    public Highlight highlight;
    public String type;
    public boolean available_now;
    public boolean  is_sponsored;

    public List<SimpleCategory> category_path;

    public class Highlight{
        public String name;
    }
}
