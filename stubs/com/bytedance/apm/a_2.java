// Stand-in for the APM SDK's agent: a(context, config) inits it, a(initConfig) starts it: the
// header params go to the common params, the report hosts (listA) are kept, the services are
// started and the app's process callback is told; stop() tells the callback it stopped.
package com.bytedance.apm;

import android.content.Context;

import com.bytedance.apm.config.ApmConfig;
import com.bytedance.apm.config.InitConfig;
import com.bytedance.apm.hook.Hooks;
import com.bytedance.services.apm.api.IApmService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();
    volatile Context context;
    volatile ApmConfig config;
    volatile InitConfig initConfig;
    final List<String> hosts = new ArrayList<>();

    public static a_2 a() {
        return INSTANCE;
    }

    public void a(Context context, ApmConfig apmConfig) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.config = apmConfig;
    }

    public void a(InitConfig started) {
        initConfig = started;
        for (Iterator<String> it = started.params.keys(); it.hasNext(); ) {
            String key = it.next();
            c_2.a(key, started.params.optString(key));
        }
        synchronized (hosts) {
            hosts.clear();
            if (started.listA != null) {
                hosts.addAll(started.listA);
            }
        }
        for (IApmService service : started.services) {
            if (service instanceof Startable) {
                ((Startable) service).start(this.context);
            }
        }
        if (Hooks.processCallback != null) {
            Hooks.processCallback.a();
        }
    }

    public void stop() {
        if (Hooks.processCallback != null) {
            Hooks.processCallback.b();
        }
    }

    boolean started() {
        return initConfig != null;
    }

    String host() {
        synchronized (hosts) {
            return hosts.isEmpty() ? null : hosts.get(0);
        }
    }

    /** A service the agent starts with its context. */
    public interface Startable {
        void start(Context context);
    }
}
