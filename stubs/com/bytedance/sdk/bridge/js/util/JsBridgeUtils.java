// Stand-in for the bridge SDK's JS utilities: whether a page needs the auth check (http and https
// pages do; local and file pages don't) and whether a string is empty.
package com.bytedance.sdk.bridge.js.util;

import android.net.Uri;

public class JsBridgeUtils {
    public static boolean needAuthCheck(String url) {
        if (isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
