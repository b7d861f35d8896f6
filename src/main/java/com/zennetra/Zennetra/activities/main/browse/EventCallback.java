/*
 * Callback interface with a single method that receives a BrowseFragment.
 */
package com.zennetra.Zennetra.activities.main.browse;

public interface EventCallback {

	void onEvent(BrowseFragment value);
}
