// Stand-in for the event SDK's common params: the device and app ids added to a url's query or
// to a map.
package com.ss.android.common.applog;

import android.net.Uri;

import java.util.Map;

public class v {
    public static String a(String url, boolean isApi, com.bytedance.d.a_2 level) {
        if (url == null) {
            return null;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : x.commonParams().entrySet()) {
            if (Uri.parse(url).getQueryParameter(entry.getKey()) == null) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build().toString();
    }

    public static void a(Map<String, String> map, boolean isApi, com.bytedance.d.a_2 level) {
        if (map == null) {
            return;
        }
        for (Map.Entry<String, String> entry : x.commonParams().entrySet()) {
            if (!map.containsKey(entry.getKey())) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
    }
}
