// Stand-in for the socialbase app-downloader's request builder: url, title, file name, save path,
// icon url, md5, notification and Wi-Fi switches, extra config, listener and notification click
// handler.
package com.ss.android.socialbase.appdownloader;

import android.content.Context;

import com.ss.android.socialbase.downloader.depend.a_2;
import com.ss.android.socialbase.downloader.depend.ah;

import org.json.JSONObject;

public class f_2 {
    final Context context;
    final String url;
    String title;
    String name;
    String savePath;
    String iconUrl;
    String md5;
    boolean showNotification;
    boolean needWifi;
    JSONObject extra;
    a_2 listener;
    /**
     * This stub's app downloader never reads this flag, so no install starts when a download
     * finishes, unlike the library, which can start one.
     */
    boolean autoInstall;
    ah notificationClick;

    public f_2(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public f_2 a(String title) {
        this.title = title;
        return this;
    }

    public f_2 b(String name) {
        this.name = name;
        return this;
    }

    public f_2 c(String savePath) {
        this.savePath = savePath;
        return this;
    }

    public f_2 i(String iconUrl) {
        this.iconUrl = iconUrl;
        return this;
    }

    public f_2 g(String md5) {
        this.md5 = md5;
        return this;
    }

    public f_2 a(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

    public f_2 d(boolean needWifi) {
        this.needWifi = needWifi;
        return this;
    }

    public f_2 a(JSONObject extra) {
        this.extra = extra;
        return this;
    }

    public f_2 a(a_2 listener) {
        this.listener = listener;
        return this;
    }

    public f_2 b(boolean autoInstall) {
        this.autoInstall = autoInstall;
        return this;
    }

    public f_2 a(ah click) {
        this.notificationClick = click;
        return this;
    }
}
