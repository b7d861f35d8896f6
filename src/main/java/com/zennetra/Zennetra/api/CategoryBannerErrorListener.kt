/*
 * Relays a category banner request error, null included, unchanged to the wrapped callback's
 * failure listener.
 */
package com.zennetra.Zennetra.api

import com.zennetra.Zennetra.model.Banner

class CategoryBannerErrorListener(private val listener: ZennetraAPI.RequestCallback<List<Banner>>): ZennetraAPI.RequestCallback.ErrorListener {
    override fun onError(error: ZennetraAPI.ZennetraError?) {
        listener.failure.onError(error)
    }
}
