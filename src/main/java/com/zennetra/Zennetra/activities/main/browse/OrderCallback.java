/*
 * Callback contract handing a RootHomeFragment to onSelectionChanged.
 */
package com.zennetra.Zennetra.activities.main.browse;

public interface OrderCallback {
    void onSelectionChanged(RootHomeFragment orderFragment);
}
