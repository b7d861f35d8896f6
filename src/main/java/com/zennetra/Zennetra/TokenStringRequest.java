/*
 * Volley string request that adds a ZennetraUserToken Authorization header, built from a token
 * kept in local storage, whenever its headers are asked for.
 */
package com.zennetra.Zennetra;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.zennetra.Zennetra.util.StorageTools;
import com.zennetra.Zennetra.util.Tools;

import java.util.HashMap;
import java.util.Map;

class TokenStringRequest extends StringRequest
{
    public TokenStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        super(method, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError
    {
        // Uses the user token, or the temporary token when no user token is stored
        String token = StorageTools.getToken();
        // The token is looked up here rather than in the constructor, so it is read when Volley
        // requests the headers. If neither token is non-empty, the map stays empty and the request
        // is sent with no Authorization header.
        Map<String, String> params = new HashMap<>();
        if (Tools.notEmpty(token))
        {
            params.put("Authorization", "ZennetraUserToken "+ token);
        }
        else
        {
            token = StorageTools.getTempToken();
            if (Tools.notEmpty(token))
            {
                params.put("Authorization", "ZennetraUserToken "+ token);
            }
        }
        return params;
    }
}
