/*
 * Single-method callback that receives a MyReviewsFragment through onProductsChanged.
 */
package com.zennetra.Zennetra.activities.main.browse;

public interface ProductListListener {
    void onProductsChanged(MyReviewsFragment productListFragment);
}
