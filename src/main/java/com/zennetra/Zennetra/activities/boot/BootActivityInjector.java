/*
 * Lets the boot activity base class inject a BootActivity's fields.
 */
package com.zennetra.Zennetra.activities.boot;

public interface BootActivityInjector {
    void inject(BootActivity bootActivity);
}
