// Stand-in for the push SDK's client config, built by a_2 from the app, its switches and host:
// sound and debug, app info, registration listener, process info, key config, checker, text
// fallback, event and stats senders, message handler and click handler.
package com.bytedance.push;

import android.app.Application;

public class c_2 {
    public final Application application;
    public final com.bytedance.push.a_2 switches;
    public final String host;
    public boolean sound;
    public boolean debug;
    public com.bytedance.push.d.b_2 appInfo;
    public com.bytedance.push.d.m listener;
    public com.ss.android.common.c.d_2 process;
    public com.ss.android.pushmanager.c_2 keys;
    public com.bytedance.push.d.a_2 checker;
    public com.bytedance.push.d.x textFallback;
    public com.bytedance.push.d.f events;
    public com.bytedance.push.h.a_2 stats;
    public com.bytedance.push.d.u messageHandler;
    public com.bytedance.push.d.t clickHandler;

    private c_2(Application application, com.bytedance.push.a_2 switches, String host) {
        this.application = application;
        this.switches = switches;
        this.host = host;
    }

    public static class a_2 {
        private final c_2 config;

        public a_2(Application application, com.bytedance.push.a_2 switches, String host) {
            config = new c_2(application, switches, host);
        }

        public a_2 a(boolean sound) { config.sound = sound; return this; }

        public a_2 b(boolean debug) { config.debug = debug; return this; }

        public a_2 a(com.bytedance.push.d.b_2 appInfo) { config.appInfo = appInfo; return this; }

        public a_2 a(com.bytedance.push.d.m listener) { config.listener = listener; return this; }

        public a_2 a(com.ss.android.common.c.d_2 process) { config.process = process; return this; }

        public a_2 a(com.ss.android.pushmanager.c_2 keys) { config.keys = keys; return this; }

        public a_2 a(com.bytedance.push.d.a_2 checker) { config.checker = checker; return this; }

        public a_2 a(com.bytedance.push.d.x fallback) { config.textFallback = fallback; return this; }

        public a_2 a(com.bytedance.push.d.f events) { config.events = events; return this; }

        public a_2 a(com.bytedance.push.h.a_2 stats) { config.stats = stats; return this; }

        public a_2 a(com.bytedance.push.d.u handler) { config.messageHandler = handler; return this; }

        public a_2 a(com.bytedance.push.d.t click) { config.clickHandler = click; return this; }

        public c_2 a() { return config; }
    }
}
