/*
 * Lazily creates one process-wide manager that holds four named channels and, after init, a
 * RequestBuilder tied to the application context. init must run before setDebug or
 * setDefaultRequest, because both dereference the builder, which is null until then. setDebug
 * switches the builder's cache flag and the static DebugSwitch together.
 */
package com.bytedance.network;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class NetworkManager {

    private static NetworkManager instance;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized NetworkManager getInstance() {
        if (instance == null) instance = new NetworkManager();
        return instance;
    }

    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final int defaultFlags = Channel.FLAG_PRIMARY | Channel.FLAG_SECONDARY;
    private final ArrayList<Object> pendingTasks = new ArrayList<>();

    private Context context = null;
    public RequestBuilder builder = null;
    public HashMap<String, Channel> channels = null;

    private boolean initialized = false;
    private Timer timer = null;

    private NetworkManager() {
        channels = new HashMap<>();
        channels.put("vod", new Channel("vod", defaultFlags));
        channels.put("mdl", new Channel("mdl", defaultFlags));
        channels.put("upload", new Channel("upload", defaultFlags));
        // "common" gets only the secondary flag (2), while the other three channels get both flags
        // (3).
        channels.put("common", new Channel("common", Channel.FLAG_SECONDARY));
    }

    public NetworkManager init(Context context) {
        // Only the first call takes effect, and contexts passed later are ignored.
        if (this.context == null) {
            this.context = context;
            // The builder reaches the manager only through WeakHost's weak reference.
            builder = new RequestBuilder(context.getApplicationContext(), new WeakHost(this));
        }
        return this;
    }

    public NetworkManager setDebug(boolean debug) {
        builder.setUseCache(debug);
        DebugSwitch.setDebugEnabled(debug);
        return this;
    }

    public NetworkManager setDefaultRequest(HttpRequest request) {
        builder.setRequest(request);
        return this;
    }

    private class WeakHost implements Host {
        private final WeakReference<NetworkManager> managerRef;
        WeakHost(NetworkManager manager) { managerRef = new WeakReference<>(manager); }
    }
}
