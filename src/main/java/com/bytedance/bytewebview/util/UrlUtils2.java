/*
 * True only for non-empty strings with the prefix http, which also covers https; null or empty
 * gives false.
 */
package com.bytedance.bytewebview.util;

import android.text.TextUtils;

public class UrlUtils2 {

    public static boolean isHttpUrl(String url) {
        boolean isHttp = false;
        if (TextUtils.isEmpty(url)) {
            return isHttp;
        } else if ((url.startsWith("http") || url.startsWith("https"))) {
            isHttp = true;
        }
        return isHttp;

    }
}
