/*
 * Single-method contract that receives a BaseFragment to inject into.
 */
package com.zennetra.Zennetra.activities.main.browse;

public interface FragmentInjector {
    void injectFragment(BaseFragment baseFragment);
}
