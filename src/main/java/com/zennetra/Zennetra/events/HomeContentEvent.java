/*
 * Relays featured products and collections in public fields that the getters also return. The
 * constructor takes featured products first, then collections, which is the reverse of the field
 * order. Neither list is copied or null-checked.
 */
package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.Collection;
import com.zennetra.Zennetra.model.FeaturedProduct;

import java.util.List;

/**
 * Event which relays Collection and Featured Item data.
 */
public class HomeContentEvent extends BaseEvent {

    public List<Collection> mCollections;
    public List<FeaturedProduct> mFeaturedProducts;

    public HomeContentEvent(List<FeaturedProduct> featuredProducts, List<Collection> collections) {
        mFeaturedProducts = featuredProducts;
        mCollections = collections;

    }
    public List<Collection> getCollections() { return mCollections; }

    public List<FeaturedProduct> getFeaturedProducts() { return mFeaturedProducts; }
}
