/*
 * Adds grid layout settings to ZennetraBaseModel. The instance initializer gives items a new empty
 * list, so it starts non-null, while draw_dots starts true and dot_color starts null.
 */
package com.zennetra.Zennetra.model;

import java.util.ArrayList;
import java.util.List;

public class ZennetraGridModel extends ZennetraBaseModel {
	public List<ZennetraItemModel> items;
	public String dot_color;
	public int padding_left = 0;
	public int padding_right = 0;
	public int padding_top = 0;
	public int padding_bottom = 0;
	public int width = 0;
	public boolean draw_dots = true;
	public int row_height = 0;

	{items = new ArrayList<>();}
}
