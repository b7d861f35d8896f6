/*
 * Sends a Volley request whose JSON body comes from Gson-serialized parameters or a JSONObject.
 * The reply is parsed into a JSONObject, a JSONArray or a Gson-mapped type chosen by the endpoint
 * or the caller. For the pair-list and map constructors, the first getUrl call moves the
 * parameters into the query string, consuming them from the stored collection and caching the
 * resulting URL in mUrl. getHeaders adds an Authorization header from the stored user token, or
 * failing that the temporary token, on top of any headers given to setHeaders.
 */
package com.zennetra.Zennetra.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.zennetra.Zennetra.util.StorageTools;
import com.zennetra.Zennetra.util.Tools;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom object request for network calls
 * @param <T> type of the parsed response
 */
@Instrumented
public class ZennetraObjectRequest<T> extends JsonRequest<T> {
    /**
     * Target type for parsing; JSONObject.class and JSONArray.class select org.json parsing
     * instead of Gson.
     */
    private final Type type;
    private final Response.Listener<T> listener;

    private String mUrl;

    /**
     * Map parameters from the deprecated constructor; they go into the query string only when
     * mParams is null.
     */
    private HashMap<String, String> mCompatParams;
    private List<Pair<String, String>> mParams;

    private int mMethod;

    private Map<String, String> mHeaders;
    /**
     * Text that getBody encodes as UTF-8; null yields no body.
     */
    private String mRequestBody;

    private static final Gson gson = new Gson();
    private static final String PROTOCOL_CHARSET = "utf-8";
    private static final String TAG = ZennetraObjectRequest.class.getName();

    /**
     * The params map is kept by reference and getUrl removes its entries while building the query
     * string, so the caller's map ends up empty; the same params are also sent as the JSON body.
     */
    @Deprecated
    public ZennetraObjectRequest(int method, String url, HashMap<String, String> params, Type type, Response.Listener<T> listener, Response.ErrorListener errorLister) {
        super(method, url, !(gson instanceof Gson) ? gson.toJson(params) : GsonInstrumentation.toJson(gson, params), listener, errorLister);
        this.type = type;
        this.listener = listener;

        if (params != null) {
            mCompatParams = params;

            mRequestBody = !(gson instanceof Gson) ? gson.toJson(params) : GsonInstrumentation.toJson(gson, params);
        }

        mMethod = method;
        mUrl = url;
    }

    public ZennetraObjectRequest(int method, ZennetraAPI.Endpoint endpoint, List<Pair<String, String>> params, Boolean jsonBody, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method,
                endpoint.getUrl(),
                !(gson instanceof Gson) ? gson.toJson(params) : GsonInstrumentation.toJson(gson, params),
                listener,
                errorListener);

        mMethod = method;
        mUrl = endpoint.getUrl();
        type = endpoint.getReturnType();
        this.listener = listener;

        if (params != null) {
            // Kept by reference; getUrl later empties this list.
            mParams = params;

            // With jsonBody false the parameters travel only in the query string, and the empty
            // string gives a zero-length body rather than none.
            if (jsonBody) {
                mRequestBody = !(gson instanceof Gson) ? gson.toJson(params) : GsonInstrumentation.toJson(gson, params);
            } else {
                mRequestBody = "";
            }
        }
    }

    public ZennetraObjectRequest(int method, ZennetraAPI.Endpoint endpoint, JSONObject params, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method,
                endpoint.getUrl(),
                !(params instanceof JSONObject) ? params.toString() : JSONObjectInstrumentation.toString(params),
                listener,
                errorListener);

        mMethod = method;
        mUrl = endpoint.getUrl();
        type = endpoint.getReturnType();
        this.listener = listener;
        // This constructor leaves mParams and mCompatParams null, so getUrl returns the endpoint
        // URL unchanged.
        mRequestBody = params == null ? null : JSONObjectInstrumentation.toString(params);
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    public byte[] getBody() {
        byte[] body = null;
        try {
            body = mRequestBody == null ? null : mRequestBody.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Unsupported Encoding while trying to get the bytes of the request body using " + PROTOCOL_CHARSET);
            return null;
        }
        return body;
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Caller headers are copied first, so an Authorization entry from setHeaders is
        // overwritten whenever either token is non-empty; with both tokens empty, no Authorization
        // header is sent.
        String token = StorageTools.getToken();
        Map<String, String> tokenHeader = new HashMap<>();
        if (mHeaders != null) {
            tokenHeader.putAll(mHeaders);
        }

        if (Tools.notEmpty(token)) {
            tokenHeader.put("Authorization", "ZennetraUserToken " + token);
        } else {
            token = StorageTools.getTempToken();
            if (Tools.notEmpty(token)) {
                tokenHeader.put("Authorization", "ZennetraUserToken " + token);
            }
        }

        return tokenHeader;
    }

    @Override
    public String getUrl() {
        // i counts appended pairs so that the first gets "?" and the rest "&". Example: base
        // ".../stores" with pairs (page, 2) and (limit, 20) gives ".../stores?page=2&limit=20";
        // keys and values are appended exactly as given.
        int i = 1;
        StringBuilder sb = new StringBuilder(mUrl);

        // Iterate through params and append url string
        if (mParams != null) {
            Iterator iterator = mParams.iterator();
            while (iterator.hasNext()) {
                Pair<String, String> pair = (Pair<String, String>) iterator.next();

                if (i == 1) {
                    sb.append("?");
                } else {
                    sb.append("&");
                }

                sb.append(pair.getFirst());
                sb.append("=");
                sb.append(pair.getSecond());
                // Removing each pair as it is appended means later calls find an empty list and
                // return the cached mUrl instead of appending the parameters again.
                iterator.remove();
                i++;
            }
            mUrl = sb.toString();
        } else if (mCompatParams != null) {
            // HashMap iteration order is unspecified, so the query parameter order may differ from
            // insertion order.
            Iterator iterator = mCompatParams.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry pair = (Map.Entry) iterator.next();

                if (i == 1) {
                    sb.append("?");
                } else {
                    sb.append("&");
                }

                sb.append(pair.getKey());
                sb.append("=");
                sb.append(pair.getValue());
                iterator.remove();
                i++;
            }
            mUrl = sb.toString();
        }

        return mUrl;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse networkResponse) {
        try {
            // The charset comes from the response's Content-Type header and defaults to utf-8 when
            // none is given.
            String json = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, PROTOCOL_CHARSET));

            if (type == JSONObject.class) {
                try {
                    return (Response<T>) Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(networkResponse));
                } catch (JSONException e) {
                    return Response.error(new ParseError(e));
                }
            } else if (type == JSONArray.class) {
                try {
                    return (Response<T>) Response.success(new JSONArray(json), HttpHeaderParser.parseCacheHeaders(networkResponse));
                } catch (JSONException e) {
                    return Response.error(new ParseError(e));
                }
            }

            // Any other type goes through Gson, which maps the JSON fields onto the endpoint's
            // return type.
            return Response.success(
                    (T) (!(gson instanceof Gson) ?
                            gson.fromJson(json, type) :
                            GsonInstrumentation.fromJson(gson, json, type)
                    ), HttpHeaderParser.parseCacheHeaders(networkResponse));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.getMessage());
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Takes effect only if called before the request reads its headers; getHeaders merges this map
     * into a fresh map each time and doesn't modify it.
     */
    public void setHeaders(Map<String, String> headers) {
        mHeaders = headers;
    }
}
