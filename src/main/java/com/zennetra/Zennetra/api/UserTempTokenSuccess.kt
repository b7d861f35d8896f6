/*
 * Reports success only when the response exists and its temp token is non-empty; otherwise the
 * failure listener gets a "null response" error.
 */
package com.zennetra.Zennetra.api

class UserTempTokenSuccess(private val listener: ZennetraAPI.RequestCallback<ZennetraAPI.Wrappers.TempToken>) : ZennetraAPI.RequestCallback.SuccessListener<ZennetraAPI.Wrappers.TempToken> {
    override fun onSuccess(resp: ZennetraAPI.Wrappers.TempToken?) {
        if (resp == null || resp.tempToken.length <= 0) {
            listener.failure.onError(ZennetraAPI.ZennetraError("null response"))
        } else {
            listener.success.onSuccess(resp)
        }
    }
}
