/*
 * Holds process-wide mutable update flags in one lazily created instance, built by double-checked
 * locking on a volatile field; maxRetryCount starts at 7.
 */
package com.bytedance.geckox;

public class GeckoSettings {
    private static volatile GeckoSettings instance;
    public boolean debugEnabled;
    public boolean throttleEnabled;
    public int maxRetryCount = 7;
    public boolean lazyUpdateEnabled;

    private GeckoSettings() {
    }

    public static GeckoSettings getInstance() {
        if (instance == null) {
            synchronized (GeckoSettings.class) {
                if (instance == null) {
                    instance = new GeckoSettings();
                }
            }
        }
        return instance;
    }

}
