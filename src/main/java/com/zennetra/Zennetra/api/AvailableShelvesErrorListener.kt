/*
 * On a shelves request error, installs default shelves on the App singleton and then forwards the
 * error.
 */
package com.zennetra.Zennetra.api

import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.model.AvailableShelves

class AvailableShelvesErrorListener(private val listener: ZennetraAPI.RequestCallback<AvailableShelves>): ZennetraAPI.RequestCallback.ErrorListener {
    override fun onError(error: ZennetraAPI.ZennetraError?) {
        // Fall back to the default shelves
        App.getInstance().availableShelves = AvailableShelves(listOf(2,3,4,5), listOf(), listOf(), listOf("home_page"), "")
        // The defaults are set before this call, so the failure handler already sees them on the
        // App singleton.
        listener.failure.onError(error)
    }
}
