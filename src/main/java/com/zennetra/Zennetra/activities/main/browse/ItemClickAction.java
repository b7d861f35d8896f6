/*
 * Captures a deals adapter, a label and a position so that a later two-argument call to i can pass
 * them, together with its own arguments, to onSearchItemClick.
 */
package com.zennetra.Zennetra.activities.main.browse;

import com.zennetra.Zennetra.analytics.Impressionable;

import kotlin.w.c.p;

/**
 * Forwards a search item click to the deals adapter.
 */
public final class ItemClickAction implements p {
    public ItemClickAction(DealsFragment.DealsAdapter dealsAdapter, String str, int i) {
        this.handler   = dealsAdapter;
        this.position  = i;
        this.label     = str;

    }
    public final DealsFragment.DealsAdapter handler;
    public final int                        position;
    public final String                     label;

    @Override
    public final Object i(Object obj, Object obj2) {
        // The first argument must be an Integer and the second an Impressionable, or the casts
        // throw ClassCastException. The return value is always null.
        this.handler.onSearchItemClick(this.label, this.position, (Integer) obj, (Impressionable) obj2);
        return null;
    }
}
