// Stand-in for the remote-settings SDK: a(provider, useSubThread) registers the app's config
// provider; a(force) fetches through the provider's request service (a non-forced fetch within
// the update interval of the last success is skipped), stores a successful result and hands it
// to the listeners; a(listener, useLocalCache) adds a listener, first giving it the stored
// settings when asked.
package com.bytedance.news.common.settings;

import com.bytedance.news.common.settings.api.c_2;
import com.bytedance.news.common.settings.api.e;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class d_2 {
    private static volatile SettingsConfigProvider provider;
    private static volatile boolean useSubThread;
    private static volatile long lastSuccess;
    private static final List<SettingsUpdateListener> listeners = new CopyOnWriteArrayList<>();
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static void a(SettingsConfigProvider configProvider, boolean subThread) {
        provider = configProvider;
        useSubThread = subThread;
    }

    public static void a(boolean force) {
        if (useSubThread) {
            worker.execute(() -> update(force));
        } else {
            update(force);
        }
    }

    public static void a(SettingsUpdateListener listener, boolean useLocalCache) {
        listeners.add(listener);
        SettingsConfigProvider p = provider;
        b_2 config = p == null ? null : p.getConfig();
        if (useLocalCache && config != null && config.storage != null) {
            e stored = config.storage.load();
            if (stored != null) {
                listener.onSettingsUpdate(stored, config.storage.token(), false);
            }
        }
    }

    private static synchronized void update(boolean force) {
        SettingsConfigProvider p = provider;
        b_2 config = p == null ? null : p.getConfig();
        if (config == null || config.requestService == null) {
            return;
        }
        long now = System.currentTimeMillis();
        if (!force && lastSuccess > 0 && now - lastSuccess < config.updateInterval) {
            return;
        }
        c_2 result = config.requestService.a();
        if (result == null || !result.a || result.b == null) {
            if (config.log != null && config.log.a()) {
                config.log.b("SettingsManager", "settings request failed");
            }
            return;
        }
        lastSuccess = now;
        if (config.storage != null) {
            config.storage.save(result.b, result.d);
        }
        for (SettingsUpdateListener listener : listeners) {
            listener.onSettingsUpdate(result.b, result.d, true);
        }
    }
}
