/*
 * Callback contract handing a UserReviewsFragment to onDataReady.
 */
package com.zennetra.Zennetra.activities.main.browse;

public interface ScreenCallback {
    void onDataReady(UserReviewsFragment screen);
}
