/*
 * Adapts a Kotlin two-argument function to SearchFragment.onShelfItemClicked. It casts the first
 * argument to the Integer position and the second to the Impressionable item, and passes its fixed
 * title as the shelf name.
 */
package com.zennetra.Zennetra.activities.main.browse;

import com.zennetra.Zennetra.analytics.Impressionable;

import kotlin.jvm.functions.Function2;

public final class ShelfItemCallback implements Function2 {
	public final SearchFragment fragment;
	public final String title;

	public ShelfItemCallback(SearchFragment fragment, String title) {
		this.fragment = fragment;
		this.title = title;
	}

	@Override
	public final Object invoke(Object p1, Object p2) {
		return fragment.onShelfItemClicked(title, (Integer) p1, (Impressionable) p2);
	}
}
