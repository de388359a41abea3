// Stand-in for the bridge SDK's url utility: a valid url is an http or https url with a host.
package com.bytedance.sdk.bridge.js.util;

import android.net.Uri;

public class UrlUtils {
    public static boolean isValidUrl(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && uri.getHost() != null && !uri.getHost().isEmpty();
    }
}
