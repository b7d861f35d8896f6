/*
 * Contract the fragment component implements so that a ProductDetailFragment can have its fields
 * injected.
 */
package com.zennetra.Zennetra.activities.product;

public interface ContainerInjector {

    void injectContainer(ProductDetailFragment host);
}
