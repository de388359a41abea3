// Stand-in for the Keva key-value store: one named repository, kept in the app's private
// preferences (file "keva_<name>").
package com.bytedance.keva;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Keva {
    private static final Map<String, Keva> repos = new ConcurrentHashMap<>();
    private final SharedPreferences prefs;

    private Keva(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** The repository of that name; the mode (single or multi process) makes no difference here. */
    public static Keva getRepo(String name, int mode) {
        Context context = KevaBuilder.getInstance().context();
        if (context == null) {
            throw new IllegalStateException("KevaBuilder has no context");
        }
        // In this stub each repository is an ordinary SharedPreferences file, unlike Keva, which
        // keeps its repositories in its own memory-mapped storage.
        return repos.computeIfAbsent(name, n -> new Keva(context.getSharedPreferences("keva_" + n, Context.MODE_PRIVATE)));
    }

    public static Keva getRepo(String name) {
        return getRepo(name, 0);
    }

    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    public void erase(String key) {
        prefs.edit().remove(key).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void storeInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void storeString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
