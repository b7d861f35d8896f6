/*
 * Blocking JSON-over-HTTP client for one base URL and application id, usually read from the app's
 * manifest meta-data by fromManifest. getPlacement and reportOrder build a path and an optional
 * body, then call request. request checks the configuration, sends the id header and any UTF-8
 * JSON body, rejects non-2xx statuses and parses the whole response as one JSON object. Every call
 * does network I/O on the calling thread.
 */
package com.rallelio.sdk.internal.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.rallelio.sdk.LineItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * JSON over HTTP to the Button API at a base URL, on behalf of one application id. Both come from
 * the app's manifest meta-data (API_URL_KEY, APPLICATION_ID_KEY). Calls block: run them off the
 * main thread.
 */
public class ButtonApi {
    /**
     * Manifest meta-data names read by fromManifest and quoted in the not-configured error.
     */
    public static final String API_URL_KEY = "com.rallelio.sdk.API_URL";
    public static final String APPLICATION_ID_KEY = "com.rallelio.sdk.APPLICATION_ID";

    private final String mBaseUrl;
    private final String mApplicationId;

    public ButtonApi(String baseUrl, String applicationId) {
        mBaseUrl = baseUrl;
        mApplicationId = applicationId;
    }

    public static ButtonApi fromManifest(Context context) {
        Bundle metaData = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // our own package is always found
        }
        // Missing meta-data still yields an instance. The failure then shows up on the first
        // request as an IOException, not here.
        return metaData == null ? new ButtonApi(null, null)
                : new ButtonApi(metaData.getString(API_URL_KEY), metaData.getString(APPLICATION_ID_KEY));
    }

    public String getApplicationId() {
        return mApplicationId;
    }

    /** The drop-in content (title, label) of a placement. */
    public JSONObject getPlacement(String placementId) throws IOException, JSONException {
        // placementId is appended to the path as given, so "home" requests base +
        // "/v1/placements/home".
        return request("GET", "/v1/placements/" + placementId, null);
    }

    public void reportOrder(int amount, String referrer, String currency, String orderId, List<LineItem> lineItems) throws IOException, JSONException {
        JSONObject body = new JSONObject()
                .put("amount", amount)
                .put("currency", currency)
                .put("order_id", orderId)
                .put("btn_ref", referrer == null ? JSONObject.NULL : referrer);
        // A null list omits "line_items", while an empty list sends [].
        if (lineItems != null) {
            JSONArray items = new JSONArray();
            for (LineItem item : lineItems) items.put(item.toJson());
            body.put("line_items", items);
        }
        request("POST", "/v1/activity/order", body);
    }

    private JSONObject request(String method, String path, JSONObject body) throws IOException, JSONException {
        // Configuration is checked before any connection is opened.
        if (mBaseUrl == null || mApplicationId == null) {
            throw new IOException("Button API not configured: set " + API_URL_KEY + " and " + APPLICATION_ID_KEY);
        }
        // The path is concatenated directly, so a base URL ending in "/" produces a double slash.
        HttpURLConnection connection = (HttpURLConnection) new URL(mBaseUrl + path).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("X-Button-Application-Id", mApplicationId);
            if (body != null) {
                // Output must be enabled before getOutputStream, and it is only enabled when there
                // is a body to send.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode sends the request if it has not been sent yet and waits for the
            // status line.
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException(method + " " + path + " failed: HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads in 4 KB chunks until read returns -1 at end of stream.
                for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
                String text = bytes.toString("UTF-8").trim();
                // An empty body, such as one from a 204 response, becomes an empty object. A body
                // that is not a JSON object throws JSONException.
                return text.isEmpty() ? new JSONObject() : new JSONObject(text);
            }
        } finally {
            // The connection is released in finally, including after a non-2xx status or a parse
            // failure.
            connection.disconnect();
        }
    }
}
