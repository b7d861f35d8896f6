/*
 * Applies the received toggles to the app instance before the callback sees them, and does so even
 * when the response is null.
 */
package com.zennetra.Zennetra.api

import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.api.ZennetraAPI.RequestCallback
import com.zennetra.Zennetra.model.TogglesModel

class TogglesSuccessListener(private val listener: RequestCallback<TogglesModel>) : RequestCallback.SuccessListener<TogglesModel> {
    override fun onSuccess(response: TogglesModel?) {
        App.getInstance().applyToggles(response, true)
        listener.success.onSuccess(response)
    }
}
