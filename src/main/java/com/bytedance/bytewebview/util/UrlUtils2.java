package com.bytedance.bytewebview.util;

import android.text.TextUtils;

public class UrlUtils2 {

    public static boolean isHttpUrl(String url) {
        boolean b = false;
        if (TextUtils.isEmpty(url)) {
            return b;
        } else if ((url.startsWith("http") || url.startsWith("https"))) {
            b = true;
        }
        return b;

    }
}
