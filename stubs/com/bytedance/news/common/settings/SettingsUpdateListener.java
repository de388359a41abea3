// Stand-in for the remote-settings SDK's update listener: the settings data, its token and
// whether it came from the server (false for the stored copy).
package com.bytedance.news.common.settings;

import com.bytedance.news.common.settings.api.e;

public interface SettingsUpdateListener {
    void onSettingsUpdate(e data, String token, boolean fromServer);
}
