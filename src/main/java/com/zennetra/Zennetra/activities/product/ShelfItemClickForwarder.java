/*
 * Adapts a two-argument Kotlin callback to ProductDetailFragment.onShelfItemClicked, passing the
 * stored name plus the arguments cast to Integer and Impressionable. It returns null.
 */
package com.zennetra.Zennetra.activities.product;

import com.zennetra.Zennetra.analytics.Impressionable;

import kotlin.jvm.functions.Function2;

public final class ShelfItemClickForwarder implements Function2<Object, Object, Object> {
    public final ProductDetailFragment owner;
    public final String name;

    public ShelfItemClickForwarder(ProductDetailFragment owner, String name) {
        this.owner=owner;
        this.name=name;
    }
    @Override
    public final Object invoke(Object p1, Object p2){
        // Arguments of other types throw ClassCastException.
        owner.onShelfItemClicked(name,(Integer) p1,(Impressionable)p2);
        return null;
    }
}
