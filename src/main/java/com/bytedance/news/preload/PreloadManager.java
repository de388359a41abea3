/*
 * Holds process-wide preload state: a set of keys marked loaded, guarded by the set's own lock, a
 * list of event listeners, and a concurrent stats map. notifyListeners calls each listener in list
 * order on the caller's thread, without taking a lock.
 */
package com.bytedance.news.preload;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PreloadManager {
    public interface Listener {
        void onEvent(CacheEvent event);
    }

    private static final Set<String> loadedKeys = new HashSet<>();
    private static final List<Listener> listeners = new ArrayList<>();

    public static Map<String, Object> stats = new ConcurrentHashMap<>();

    public static void markLoaded(String key) {
        synchronized (loadedKeys) {
            loadedKeys.add(key);
        }
    }

    static void notifyListeners(CacheEvent event) {
        for (Listener listener : listeners) {
            listener.onEvent(event);
        }
    }
}
