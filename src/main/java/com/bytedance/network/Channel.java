/*
 * Describes one named network channel by its flag bits, alongside a lock, a JSON config,
 * preferences and a context. The constructor sets only the name and the flags.
 */
package com.bytedance.network;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

class Channel {

    /**
     * These are bit values combined with OR, so a channel with both bits has flags 3.
     */
    public static int FLAG_PRIMARY = 1;
    public static int FLAG_SECONDARY = 2;

    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public JSONObject config = null;
    private int flags = FLAG_PRIMARY | FLAG_SECONDARY;
    private SharedPreferences prefs = null;

    private String name = null;
    private Context context = null;

    public Channel(String name, int flags) {
        this.name = name;
        this.flags = flags;
    }

}
