package com.dralatec.traceback.events;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result of a request: the response (body, status code and message) and how long the request took.
 */
public final class Payload {

    private final Response response;
    private final long duration;

    Payload(String body, int statusCode, String message, long duration) {
        this.response = new Response(body, statusCode, message);
        this.duration = duration;
    }

    public final Response getResponse() {
        return response;
    }

    /** Milliseconds from sending the request to reading the response */
    public final long getDuration() {
        return duration;
    }

    /** The body parsed as a JSON object */
    public final JSONObject getJson() throws JSONException {
        return new JSONObject(response.getBody());
    }

    /**
     * The HTTP response: body, status code and message.
     */
    public static final class Response {

        private final String body;
        private final int statusCode;
        private final String message;

        Response(String body, int statusCode, String message) {
            this.body = body;
            this.statusCode = statusCode;
            this.message = message;
        }

        public final String getBody() {
            return body;
        }

        public final int getStatusCode() {
            return statusCode;
        }

        public final String getMessage() {
            return message;
        }
    }
}
