package com.zennetra.Zennetra.activities.main.browse;

import com.zennetra.Zennetra.ZennetraApiClient;

/**
 * Stores the given client in the fragment's zennetraService field, replacing any earlier value.
 */
public final class FragmentInjector2 {
    public static void setConfig(FacetFragment fragment, ZennetraApiClient client) {
        fragment.zennetraService = client;
    }
}
