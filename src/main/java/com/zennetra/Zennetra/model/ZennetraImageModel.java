/*
 * ZennetraImageModel describes an image block with its image and link URLs, column span, height
 * and alt text, filled by assigning its public fields.
 */
package com.zennetra.Zennetra.model;

public class ZennetraImageModel extends ZennetraBaseModel {

    public String image_url;
    public String url;
    public String click_url;
    public String inview_url;
    public String impression_url;
    public int col_span;
    public int height;
    public String alt;

    public ZennetraImageModel() {

    }
}
