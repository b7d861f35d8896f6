/*
 * Single injection entry point invoked by AddressListBase for an AddressListActivity.
 */
package com.zennetra.Zennetra.activities.profile.settings;

public interface AddressListInjector {

    void inject(AddressListActivity addressListActivity);
}
