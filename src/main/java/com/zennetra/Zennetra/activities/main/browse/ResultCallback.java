/*
 * Callback interface with a single method that receives a BrandPageFragment.
 */
package com.zennetra.Zennetra.activities.main.browse;

public interface ResultCallback {

	void onResult(BrandPageFragment value);
}
