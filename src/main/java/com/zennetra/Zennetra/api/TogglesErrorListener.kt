/*
 * Passes a toggles request error, null included, unchanged to the failure listener of the toggles
 * callback.
 */
package com.zennetra.Zennetra.api

import com.zennetra.Zennetra.api.ZennetraAPI.ZennetraError
import com.zennetra.Zennetra.api.ZennetraAPI.RequestCallback
import com.zennetra.Zennetra.model.TogglesModel

class TogglesErrorListener(private val listener: RequestCallback<TogglesModel>) : RequestCallback.ErrorListener {
    override fun onError(e: ZennetraError?) {
        listener.failure.onError(e)
    }
}
