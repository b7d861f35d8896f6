/*
 * Static setters that write the api and refWatcher fields of a BaseFragment directly, which works
 * because both classes share a package.
 */
package com.zennetra.Zennetra.activities.main.browse;

import com.zennetra.Zennetra.api.ZennetraAPI;

import com.squareup.otto.Bus;

public final class FragmentMembersInjector {
    public static void setApi(BaseFragment fragment, ZennetraAPI api) {
        fragment.api = api;
    }

    public static void setWatcher(BaseFragment fragment, Bus watcher) {
        fragment.refWatcher = watcher;
    }
}
