package com.zennetra.Zennetra.activities.addonitems;

import l0.o.a.b;

/**
 * The injected navigator holder is stored in the fragment's bus field.
 */
public final class AddonItemsMembersInjector {
    public static void injectNavigatorHolder(AddOnItemsFragment instance, b navigatorHolder) {
        instance.bus = navigatorHolder;
    }
}
