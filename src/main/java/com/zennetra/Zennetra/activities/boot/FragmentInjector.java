/*
 * Lets the fragment base class inject a BootFragment's fields.
 */
package com.zennetra.Zennetra.activities.boot;

public interface FragmentInjector {
    void inject(BootFragment bootFragment);
}
