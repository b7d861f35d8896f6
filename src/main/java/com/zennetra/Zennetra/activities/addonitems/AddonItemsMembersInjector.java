/*
 * Static setter that stores the given bus in AddOnItemsFragment's bus field.
 */
package com.zennetra.Zennetra.activities.addonitems;

import com.squareup.otto.Bus;

public final class AddonItemsMembersInjector {
    public static void injectNavigatorHolder(AddOnItemsFragment instance, Bus navigatorHolder) {
        instance.bus = navigatorHolder;
    }
}
