/*
 * Base for HTTP requests in which start and cancel do nothing, so subclasses supply the transport
 * and report through ResponseListener.
 */
package com.bytedance.network;

import java.util.Map;

import org.json.JSONObject;

public abstract class HttpRequest {

    /**
     * These are the values accepted by start's method argument.
     */
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;

    public interface ResponseListener {
        void onResult(JSONObject resultBody, Error error);
    }

    public void start(String url, Map<String, String> params, JSONObject data, int method, ResponseListener listener) {

    }

    public void cancel() {

    }
}
