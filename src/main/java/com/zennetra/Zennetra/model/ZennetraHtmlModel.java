/*
 * ZennetraHtmlModel describes HTML content with its URLs, title, padding and height; the numeric
 * fields default to 0 until assigned.
 */
package com.zennetra.Zennetra.model;

public class ZennetraHtmlModel extends ZennetraBaseModel {

    public String url;
    public String click_url;
    public String inview_url;
    public String impression_url;

    public int padding_bottom = 0;
    public int padding_left = 0;
    public int padding_right = 0;
    public int padding_top = 0;
    public String title;
    public String html;
    public int height = 0;

    public ZennetraHtmlModel() {

    }

}
