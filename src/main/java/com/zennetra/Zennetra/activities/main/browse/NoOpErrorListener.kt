/*
 * Error listener that ignores every ZennetraAPI error, so requests using it fail silently.
 */
package com.zennetra.Zennetra.activities.main.browse

import com.zennetra.Zennetra.api.ZennetraAPI

class NoOpErrorListener : ZennetraAPI.RequestCallback.ErrorListener {
    override fun onError(e: ZennetraAPI.ZennetraError) {
    }
}
