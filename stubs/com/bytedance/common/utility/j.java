// Stand-in for the common network client base that SDKs post through: GET, form POST, body POST
// and a body POST answered with bytes; a_2 holds the request options. The app sets its client
// with a(client), and SDKs reach it with a().
package com.bytedance.common.utility;

import android.util.Pair;

import java.util.List;
import java.util.Map;

public abstract class j {
    private static volatile j instance;

    /** Sets the client that SDKs post through. */
    public static void a(j client) {
        instance = client;
    }

    public static j a() {
        return instance;
    }

    public static class a_2 {
        /** Whether common params go on the url. */
        public boolean a;
    }

    public abstract String a(String url, Map<String, String> headers, a_2 options) throws Exception;

    public abstract String a(String url, List<? extends Pair<String, String>> form, Map<String, String> headers, a_2 options) throws Exception;

    public abstract String a(String url, byte[] body, Map<String, String> headers, a_2 options) throws Exception;

    public abstract byte[] b(String url, byte[] body, Map<String, String> headers, a_2 options) throws Exception;
}
