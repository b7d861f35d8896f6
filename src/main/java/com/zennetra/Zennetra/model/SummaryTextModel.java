/*
 * Holds a single block of text for a summary.
 */
package com.zennetra.Zennetra.model;

public class SummaryTextModel extends ZennetraBaseModel {

    public String text;

	public SummaryTextModel(String text) {
		super();
		this.text = text;
	}
}
