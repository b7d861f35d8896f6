package com.zennetra.Zennetra.activities.boot;

/**
 * Hilt fragment base of the boot package: BaseHiltFragment builds its component and injects it
 * once through FragmentInjector.inject(BootFragment). It has no injected members of its own.
 */
public abstract class BootFragment extends BaseHiltFragment {
}
