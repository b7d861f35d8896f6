// Stand-in for com.voysis.model.response.StreamResponse (Voysis voice-search SDK, not served).
// Only the members the app reads: the recognised text query, the spoken reply and the context map
// (keywords, attributes). The app builds it from JSON with Gson.
package com.voysis.model.response;

import java.util.Map;

public class StreamResponse {

    public static class Text {
        private String text;

        public String getText() {
            return text;
        }
    }

    private String id;
    private Text textQuery;
    private Text reply;
    private Map<String, Object> context;

    public String getId() {
        return id;
    }

    public Text getTextQuery() {
        return textQuery;
    }

    public Text getReply() {
        return reply;
    }

    public Map<String, Object> getContext() {
        return context;
    }

    @Override
    public String toString() {
        return "StreamResponse(id=" + id + ", context=" + context + ")";
    }
}
