/*
 * Stores fetched shelves on the App singleton and reports them as success; a null response
 * installs the same defaults as the error listener and reports failure.
 */
package com.zennetra.Zennetra.api

import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.model.AvailableShelves

class AvailableShelvesSuccessListener(private val listener: ZennetraAPI.RequestCallback<AvailableShelves>): ZennetraAPI.RequestCallback.SuccessListener<AvailableShelves> {
    override fun onSuccess(shelves: AvailableShelves?) {
        if (shelves != null) {
            App.getInstance().availableShelves = shelves
            listener.success.onSuccess(shelves)
        } else {
            // Fall back to the default shelves
            App.getInstance().availableShelves = AvailableShelves(listOf(2,3,4,5), listOf(), listOf(), listOf("home_page"), "")
            // A null body is turned into an error, so the success listener only ever receives
            // non-null shelves.
            listener.failure.onError(ZennetraAPI.ZennetraError("Null response"))
        }
    }
}
