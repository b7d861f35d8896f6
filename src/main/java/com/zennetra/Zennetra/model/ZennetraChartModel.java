/*
 * Adds chart display settings to ZennetraBaseModel. Size, the four paddings and label width
 * default to 0, the two colors default to empty strings, and data and font start null.
 */
package com.zennetra.Zennetra.model;

public class ZennetraChartModel extends ZennetraBaseModel {
	public int size = 0;
	public String text_color = "";
	public String bar_color = "";
	public int padding_left = 0;
	public int padding_right = 0;
	public int padding_top = 0;
	public int padding_bottom = 0;
	public int label_width = 0;
	public ZennetraChartDataModel data;
	public String font;
}
