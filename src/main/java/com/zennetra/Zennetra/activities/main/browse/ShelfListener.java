/*
 * Single-method callback that receives a FacetFragment through onShelfChanged.
 */
package com.zennetra.Zennetra.activities.main.browse;

public interface ShelfListener {
    void onShelfChanged(FacetFragment keyedFragment);
}
