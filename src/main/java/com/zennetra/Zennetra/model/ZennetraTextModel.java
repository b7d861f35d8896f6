/*
 * ZennetraTextModel describes a styled text block with font, colors, size and padding, filled by
 * assigning its public fields.
 */
package com.zennetra.Zennetra.model;

public class ZennetraTextModel extends ZennetraBaseModel {

	public String font;
	public String text;
	public String backgroundColor;
	public String text_color;
	public int size;

	public int padding_bottom;
	public int padding_left;
	public int padding_right;
	public int padding_top;
	
	public ZennetraTextModel() {
		
	}
}
