package com.zennetra.Zennetra.activities.main.fragments;

import com.zennetra.Zennetra.activities.main.browse.CategoryFragment;

/**
 * Injects a CategoryFragment; FragmentEntryPoint lists it, so the fragment component implements it.
 */
public interface CategoryFragmentEntryPoint {
    void inject(CategoryFragment categoryFragment);
}
