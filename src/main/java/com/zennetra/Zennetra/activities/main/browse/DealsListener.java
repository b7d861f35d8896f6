/*
 * Single-method callback that receives an UnreviewedItemsFragment through onDealsChanged.
 */
package com.zennetra.Zennetra.activities.main.browse;

public interface DealsListener {
    void onDealsChanged(UnreviewedItemsFragment dealsFragment);
}
