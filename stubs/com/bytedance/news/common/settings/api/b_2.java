// Stand-in for the remote-settings SDK's request service, which the app implements: a() fetches.
package com.bytedance.news.common.settings.api;

public interface b_2 {
    c_2 a();
}
