/*
 * Turns a Facebook Graph /me response into an FbUser and hands it to a listener. The constructor
 * stores the listener and builds graphCallback, which a caller passes to a Graph request. When the
 * response arrives, handleMeResponse reads its JSON object, parses it with parseUser and reports
 * the result, which may be null, through onUserLoaded. Only JSONException is caught, so any other
 * exception thrown while parsing propagates before the listener is called.
 */
package com.zennetra.Zennetra.social

import com.zennetra.Zennetra.model.FbUser
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import org.json.JSONException
import org.json.JSONObject

internal class MeResponseHandler(listener: UserCallback) {
    val graphCallback: GraphRequest.Callback
    val cachedListener: UserCallback

    private fun handleMeResponse(response: GraphResponse) {
        var fbUser: FbUser? = null
        try {
            val mpUserLoginResponse = response.getJSONObject()
            // On a null result no user is parsed, so the listener receives null.
            if (mpUserLoginResponse != null)
                fbUser = parseUser(mpUserLoginResponse)
        } catch (ignored: JSONException) {
            // An unparsable response is reported as a null user
        }

        cachedListener.onUserLoaded(fbUser)
    }

    @Throws(JSONException::class)
    private fun parseUser(response: JSONObject): FbUser {
        // Each missing field becomes an empty string. The token is read from the current access
        // token and is null when there is none, so a response with only an id still yields a user.
        val user = FbUser(AccessToken.getCurrentAccessToken()?.token,
                if (response.has("id")) response.getString("id") else "",
                if (response.has("first_name")) response.getString("first_name") else "",
                if (response.has("last_name")) response.getString("last_name") else "",
                if (response.has("email")) response.getString("email") else "",
                if (response.has("birthday")) response.getString("birthday") else "")
        return user
    }

    interface UserCallback {
        fun onUserLoaded(user: FbUser?)
    }

    init {
        // The one callback instance is reused for every request it is given, and each of those
        // requests reports to the same stored listener.
        graphCallback = GraphRequest.Callback { response -> handleMeResponse(response) }
        this.cachedListener = listener
    }
}
