/*
 * Relays an attribute classes request error, null included, unchanged to the wrapped callback's
 * failure listener.
 */
package com.zennetra.Zennetra.api

import com.zennetra.Zennetra.model.ProductAttributeClass

class AttributeClassesErrorListener(private val listener: ZennetraAPI.RequestCallback<List<ProductAttributeClass>>): ZennetraAPI.RequestCallback.ErrorListener {
    override fun onError(error: ZennetraAPI.ZennetraError?) {
        listener.failure.onError(error)
    }
}
