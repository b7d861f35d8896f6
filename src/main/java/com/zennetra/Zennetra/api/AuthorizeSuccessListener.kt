/*
 * On authorization success, stores the token string as the temporary token, then passes the
 * wrapper on.
 */
package com.zennetra.Zennetra.api

import com.zennetra.Zennetra.util.StorageTools

class AuthorizeSuccessListener(private val listener: ZennetraAPI.RequestCallback<ZennetraAPI.Wrappers.Token>): ZennetraAPI.RequestCallback.SuccessListener<ZennetraAPI.Wrappers.Token> {
        override fun onSuccess(data: ZennetraAPI.Wrappers.Token?) {
            // A null wrapper or token stores an empty string, and success is still reported.
            StorageTools.putTempToken(data?.token?.token ?: "")
            listener.success.onSuccess(data)
        }
}
