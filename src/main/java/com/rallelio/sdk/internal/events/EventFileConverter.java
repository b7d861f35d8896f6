/*
 * Encodes client events as JSON text for the file-backed queue and decodes the stored bytes back
 * into events. Null input on either side is skipped: decoding returns null and encoding writes
 * nothing.
 */
package com.rallelio.sdk.internal.events;

import com.rallelio.sdk.internal.api.models.ClientEventDTO;
import com.rallelio.sdk.internal.util.ButtonLog;
import com.rallelio.sdk.internal.util.ButtonUtil;
import com.rallelio.thirdparty.com.squareup.FileObjectQueue;

import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts between ClientEvent and JSON-encoded strings. This allows ClientEvents
 * to be stored in a disk-backed queue.
 */
public class EventFileConverter implements FileObjectQueue.Converter<ClientEventDTO> {

    private static final String CHARSET_NAME = "utf-8";
    private static final String TAG = "EventFileConverter";

    @Override
    public ClientEventDTO from(byte[] bytes) throws IOException {

        if (null == bytes) {
            return null;
        }

        try {
            // A charset failure here reaches the caller as an IOException, while a JSON parse
            // error is logged and becomes a null event.
            String eventString = new String(bytes, CHARSET_NAME);
            JSONObject eventJson = new JSONObject(eventString);
            return new ClientEventDTO(eventJson);

        } catch (JSONException e) {
            ButtonLog.warn(TAG, "Could not deserialize event object ", e);
            return null;
        }
    }

    @Override
    public void toStream(ClientEventDTO clientEvent, OutputStream outputStream) throws IOException {

        if (null == clientEvent) {
            return;
        }

        // The whole event is written as one JSON string through ButtonUtil, and from() later
        // parses it back with the ClientEventDTO JSON constructor.
        String eventString = clientEvent.toJsonObject().toString();
        ButtonUtil.writeStringToStream(outputStream, eventString);
    }
}
