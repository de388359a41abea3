// Stand-in for the remote-settings SDK's config provider, which the app implements.
package com.bytedance.news.common.settings;

public interface SettingsConfigProvider {
    b_2 getConfig();

    c_2 getLazyConfig();
}
