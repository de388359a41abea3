// Stand-in for the remote-settings SDK's config: context, retry and update intervals, the reflect
// switch, the request service, the log adapter and the storage, built by a_2.
package com.bytedance.news.common.settings;

import android.content.Context;

import com.bytedance.news.common.settings.api.f;
import com.bytedance.news.common.settings.internal.h;

public class b_2 {
    public Context context;
    public int retryInterval;
    public long updateInterval;
    public boolean useReflect;
    public com.bytedance.news.common.settings.api.b_2 requestService;
    public f log;
    public h storage;

    public static class a_2 {
        private final b_2 config = new b_2();

        public a_2 a(Context context) {
            config.context = context;
            return this;
        }

        public a_2 b(int retryInterval) {
            config.retryInterval = retryInterval;
            return this;
        }

        public a_2 a(long updateInterval) {
            config.updateInterval = updateInterval;
            return this;
        }

        public a_2 b(boolean useReflect) {
            config.useReflect = useReflect;
            return this;
        }

        public a_2 a(com.bytedance.news.common.settings.api.b_2 requestService) {
            config.requestService = requestService;
            return this;
        }

        public a_2 a(f log) {
            config.log = log;
            return this;
        }

        public a_2 a(h storage) {
            config.storage = storage;
            return this;
        }

        public b_2 a() {
            return config;
        }
    }
}
