/*
 * Captures a deals adapter, a DealGroup, a position and a label so that a later two-argument call
 * to i can pass them, together with its own arguments, to onShelfItemClick.
 */
package com.zennetra.Zennetra.activities.main.browse;

import com.zennetra.Zennetra.analytics.Impressionable;
import com.zennetra.Zennetra.model.DealGroup;

import kotlin.w.c.p;

/**
 * Forwards a shelf item click to the deals adapter.
 */
public final class ItemDetailsAction implements p {
    public ItemDetailsAction(DealsFragment.DealsAdapter dealsAdapter, DealGroup dealGroup, int i, String str) {
        this.handler   = dealsAdapter;
        this.dealGroup = dealGroup;
        this.position  = i;
        this.label     = str;

    }
    public final DealsFragment.DealsAdapter handler;
    public final DealGroup                  dealGroup;
    public final int                        position;
    public final String                     label;

    @Override
    public final Object i(Object obj, Object obj2) {
        // The casts throw ClassCastException unless the first argument is an Integer and the
        // second an Impressionable. The result is always null.
        this.handler.onShelfItemClick(this.dealGroup, this.position, this.label, (Integer) obj, (Impressionable) obj2);
        return null;
    }
}
