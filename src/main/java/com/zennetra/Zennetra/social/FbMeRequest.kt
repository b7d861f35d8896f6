/*
 * Sends an asynchronous Facebook Graph GET request to /me using the current access token, asks for
 * the fields that FbUser supplies, and passes the response to the given callback.
 */
package com.zennetra.Zennetra.social

import android.os.Bundle
import com.zennetra.Zennetra.model.FbUser
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.HttpMethod

class FbMeRequest {

    companion object {

        fun requestCurrentUser(callback: GraphRequest.Callback) {
            val params = Bundle()
            params.putString("fields", FbUser.getUserFields())

            GraphRequest(AccessToken.getCurrentAccessToken(), "/me", params, HttpMethod.GET,
                    callback).executeAsync()
        }
    }
}
