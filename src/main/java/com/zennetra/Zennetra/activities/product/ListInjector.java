/*
 * Injection entry point the component implements so that a ProductReviewsFragment can receive its
 * fields.
 */
package com.zennetra.Zennetra.activities.product;

public interface ListInjector {

    void injectList(ProductReviewsFragment host);
}
