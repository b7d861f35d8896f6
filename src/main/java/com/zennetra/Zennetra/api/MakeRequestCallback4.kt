/*
 * Routes an Apollo call's outcome to the app's listeners: response data goes to the success
 * listener, and exceptions become errors.
 */
package com.zennetra.Zennetra.api

import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException
import com.zennetra.Zennetra.api.ZennetraAPI.ZennetraError
import com.zennetra.Zennetra.api.ZennetraAPI.RequestCallback

class MakeRequestCallback4(
    private val success: RequestCallback.SuccessListener<Any>,
    private val failure: RequestCallback.ErrorListener
) : ApolloCall.Callback<Any>() {
    override fun onFailure(error: ApolloException) {
        // An exception without a message yields an error whose text is an empty string, with the
        // original exception kept in it.
        val message = error.message ?: ""
        failure.onError(ZennetraError(message, error))
    }

    override fun onResponse(response: Response<Any>) {
        // Passes on whatever response.data returns, null included.
        success.onSuccess(response.data)
    }
}
