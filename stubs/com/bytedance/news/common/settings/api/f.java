// Stand-in for the remote-settings SDK's log adapter: a() whether logging is on, a() info, b() error.
package com.bytedance.news.common.settings.api;

public interface f {
    boolean a();

    void a(String tag, String msg);

    void b(String tag, String msg);
}
