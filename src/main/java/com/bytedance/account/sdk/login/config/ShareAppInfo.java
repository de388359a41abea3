/*
 * Describes one shareable platform by key, label and icon resource, and maps a platform key to an
 * Android package name.
 */
package com.bytedance.account.sdk.login.config;

import android.text.TextUtils;

public class ShareAppInfo {
    public String platform;
    public String label;
    public int iconResId;

    public ShareAppInfo(String platform, String label, int iconResId) {
        this.platform = platform;
        this.label = label;
        this.iconResId = iconResId;
    }

    /**
     * The app a platform's login opens, which is its package.
     */
    public static String getScheme(ShareAppInfo info) {
        // Delegates entirely, so it returns null in the same cases as getPackageName.
        return getPackageName(info);
    }

    /**
     * Returns null for a null info, an empty platform or any unlisted key, and matching is exact
     * and case sensitive. Each _v2 key maps to the same package as its base key, so "aweme_v2" and
     * "aweme" give one result.
     */
    public static String getPackageName(ShareAppInfo info) {
        if (info == null || TextUtils.isEmpty(info.platform)) {
            return null;
        }
        switch (info.platform) {
            case "weixin":
                return "com.tencent.mm";
            case "aweme":
                return "com.ss.android.ugc.aweme";
            case "aweme_v2":
                return "com.ss.android.ugc.aweme";
            case "toutiao":
                return "com.ss.android.article.news";
            case "toutiao_v2":
                return "com.ss.android.article.news";
            case "qzone_sns":
                return "com.tencent.mobileqq";
            case "sina_weibo":
                return "com.sina.weibo";
        }
        return null;
    }
}
