// Stand-in for the remote-settings SDK's switch board: setFlag records whether the app has the ids
// a settings request needs.
package com.bytedance.news.common.settings;

public final class NewsSettings {
    private static volatile boolean flag;

    private NewsSettings() {
    }

    public static void setFlag(boolean value) {
        flag = value;
    }
}
