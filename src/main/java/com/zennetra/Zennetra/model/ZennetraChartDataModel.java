/*
 * Holds string keys and integer values as two lists; nothing here ties their lengths together.
 */
package com.zennetra.Zennetra.model;

import java.util.List;

public class ZennetraChartDataModel {
	public List<String> keys;
	public List<Integer> values;
}
