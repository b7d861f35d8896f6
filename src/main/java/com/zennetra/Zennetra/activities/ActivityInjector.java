/*
 * Callback that hands a BaseActivity to the dependency component for field injection.
 */
package com.zennetra.Zennetra.activities;

public interface ActivityInjector {
    void injectActivity(BaseActivity baseActivity);
}
