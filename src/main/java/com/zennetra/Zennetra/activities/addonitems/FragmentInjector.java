/*
 * Callback that hands an AddOnItemsFragment to the component for field injection.
 */
package com.zennetra.Zennetra.activities.addonitems;

public interface FragmentInjector {
    void injectFragment(AddOnItemsFragment addOnItemsFragment);
}
