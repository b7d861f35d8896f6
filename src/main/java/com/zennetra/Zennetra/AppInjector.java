/*
 * Declares the single method that performs field injection into an App.
 */
package com.zennetra.Zennetra;

public interface AppInjector {
    void inject(App app);
}
