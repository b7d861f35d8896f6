/*
 * Injection entry point the component implements; HiltBaseFragment casts its component to this
 * type on first attach.
 */
package com.zennetra.Zennetra.activities.product;

public interface FragmentInjector {

    void inject(AvailableStoresFragment host);
}
