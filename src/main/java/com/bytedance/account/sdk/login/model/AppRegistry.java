/*
 * Holds a list of app entries, each only a package name, plus one shared static default entry.
 */
package com.bytedance.account.sdk.login.model;

import java.util.List;

public class AppRegistry {
    public List<AppItem> apps;

    public static AppItem DEFAULT_APP = new AppItem("com.ss.android.article.news");

    public static class AppItem {
        public final String packageName;

        public AppItem(String packageName) {
            this.packageName = packageName;
        }
    }
}
