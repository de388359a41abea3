// Stand-in for the event SDK's agent (TeaAgent): registers the device with the server (POST of
// the header to the register url, which answers device_id and install_id), keeps the ids in the
// app's preferences, queues events with the session and sends them in batches (POST of
// {"header", "event_v3"} to the app-log url) through the network client the app set on
// common.utility.j; sessions start on resume and end on pause, reported to the session hooks.
package com.ss.android.common.applog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.bytedance.common.utility.j;
import com.ss.android.deviceregister.e;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class x {
    private static final int BATCH = 20;
    private static volatile aa config;
    private static SharedPreferences prefs;
    private static final List<a_2.f> configListeners = new CopyOnWriteArrayList<>();
    private static final List<e.a_2> registerListeners = new CopyOnWriteArrayList<>();
    private static final List<a_2.k> sessionHooks = new CopyOnWriteArrayList<>();
    private static final List<JSONObject> queue = Collections.synchronizedList(new ArrayList<>());
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    static volatile boolean adjustTerminate = true;
    static volatile String sessionId;
    private static volatile long resumeTime;
    private static volatile long eventIndex;

    public static synchronized void a(aa teaConfig) {
        config = teaConfig;
        prefs = teaConfig.context.getSharedPreferences("applog_stats", Context.MODE_PRIVATE);
        if (prefs.getString("openudid", null) == null) {
            prefs.edit().putString("openudid", UUID.randomUUID().toString()).apply();
        }
        boolean known = b() != null;
        for (e.a_2 listener : registerListeners) {
            listener.a(known);
        }
        worker.execute(x::register);
    }

    static void addRegisterListener(e.a_2 listener) {
        registerListeners.add(listener);
    }

    static void addSessionHook(a_2.k hook) {
        sessionHooks.add(hook);
    }

    public static void a(a_2.f listener) {
        configListeners.add(listener);
    }

    /** Server device id, null until registered. */
    public static String b() {
        return prefs == null ? null : prefs.getString("device_id", null);
    }

    /** Client udid. */
    public static String c() {
        return prefs == null ? null : prefs.getString("openudid", null);
    }

    /** Install id, null until registered. */
    public static String d() {
        return prefs == null ? null : prefs.getString("install_id", null);
    }

    public static JSONObject e() {
        return header();
    }

    /** AB SDK version from the last register answer. */
    public static String f() {
        return prefs == null ? "" : prefs.getString("ab_sdk_version", "");
    }

    public static String g() {
        return "applog-local-1";
    }

    public static void a(Map<String, String> ssids) {
        if (ssids == null) {
            return;
        }
        if (b() != null) ssids.put("device_id", b());
        if (d() != null) ssids.put("install_id", d());
        if (g.a().userId != null) ssids.put("user_unique_id", g.a().userId);
    }

    /** Registers again, which refreshes the ids and the common params. */
    public static void a() {
        if (config != null) {
            worker.execute(x::register);
        }
    }

    /** Starts reporting: a session begins. */
    public static void a(Context context) {
        if (sessionId == null) {
            startSession();
        }
    }

    public static void c(Context context) {
        if (sessionId == null) {
            startSession();
        }
        resumeTime = System.currentTimeMillis();
    }

    public static void b(Context context) {
        long duration = resumeTime == 0 ? 0 : System.currentTimeMillis() - resumeTime;
        resumeTime = 0;
        for (a_2.k hook : sessionHooks) {
            hook.a(duration);
        }
        if (adjustTerminate && sessionId != null) {
            try {
                onEvent("terminate", new JSONObject().put("duration", duration));
            } catch (JSONException ignored) {
                // a fixed key and a number
            }
            sessionId = null;
        }
        flush();
    }

    private static void startSession() {
        sessionId = UUID.randomUUID().toString();
        onEvent("launch", new JSONObject());
    }

    public static void onEvent(String event, JSONObject params) {
        if (!g.a().collectEnabled || event == null) {
            return;
        }
        try {
            JSONObject item = new JSONObject()
                    .put("event", event)
                    .put("params", params == null ? new JSONObject() : params)
                    .put("local_time_ms", System.currentTimeMillis())
                    .put("event_id", ++eventIndex)
                    .put("session_id", sessionId == null ? "" : sessionId);
            queue.add(item);
        } catch (JSONException ignored) {
            return;
        }
        if (queue.size() >= BATCH) {
            flush();
        }
    }

    public static void flush() {
        worker.execute(x::send);
    }

    private static void send() {
        List<JSONObject> batch;
        synchronized (queue) {
            if (queue.isEmpty() || config == null) {
                return;
            }
            batch = new ArrayList<>(queue);
            queue.clear();
        }
        boolean sent = false;
        try {
            JSONObject body = new JSONObject().put("header", header()).put("event_v3", new JSONArray(batch));
            String answer = post(config.urls.appLogUrl(), body);
            sent = answer != null && "success".equals(new JSONObject(answer).optString("message"));
        } catch (Exception e) {
            com.ss.android.common.c.b_2.d("app log send failed: " + e);
        }
        for (JSONObject item : batch) {
            for (a_2.k hook : sessionHooks) {
                if (sent) {
                    hook.a(item.optLong("local_time_ms"), item.optString("session_id"), item);
                } else {
                    hook.b(item.optLong("local_time_ms"), item.optString("session_id"), item);
                }
            }
        }
        if (!sent) {
            queue.addAll(0, batch);
        }
    }

    private static void register() {
        aa c = config;
        if (c == null) {
            return;
        }
        boolean ok = false;
        try {
            String answer = post(c.urls.registerUrl(), new JSONObject().put("header", header()));
            JSONObject json = answer == null ? null : new JSONObject(answer);
            String did = json == null ? null : json.optString("device_id", null);
            String iid = json == null ? null : json.optString("install_id", null);
            if (did != null && iid != null) {
                boolean changed = !did.equals(b()) || !iid.equals(d());
                prefs.edit().putString("device_id", did).putString("install_id", iid)
                        .putString("ab_sdk_version", json.optString("ab_sdk_version", "")).apply();
                ok = true;
                if (changed) {
                    for (e.a_2 listener : registerListeners) {
                        listener.a(did, iid);
                    }
                }
                for (a_2.f listener : configListeners) {
                    listener.a();
                }
            }
        } catch (Exception e) {
            com.ss.android.common.c.b_2.d("device register failed: " + e);
        }
        for (a_2.f listener : configListeners) {
            listener.a(ok);
        }
        for (e.a_2 listener : registerListeners) {
            listener.a(ok, false);
        }
    }

    private static String post(String url, JSONObject body) throws Exception {
        j client = j.a();
        if (client == null) {
            throw new IllegalStateException("no network client set");
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        j.a_2 options = new j.a_2();
        return client.a(url, body.toString().getBytes(StandardCharsets.UTF_8), headers, options);
    }

    static Map<String, String> commonParams() {
        Map<String, String> params = new LinkedHashMap<>();
        aa c = config;
        if (b() != null) params.put("device_id", b());
        if (d() != null) params.put("iid", d());
        if (c != null && c.appInfo != null) {
            params.put("aid", String.valueOf(c.appInfo.j()));
            params.put("app_name", String.valueOf(c.appInfo.b()));
            params.put("channel", String.valueOf(c.appInfo.c()));
            params.put("version_code", String.valueOf(c.appInfo.f()));
            params.put("version_name", String.valueOf(c.appInfo.d()));
        }
        params.put("device_platform", "android");
        params.put("os_version", String.valueOf(Build.VERSION.RELEASE));
        params.put("device_type", String.valueOf(Build.MODEL));
        return params;
    }

    private static JSONObject header() {
        JSONObject header = new JSONObject();
        aa c = config;
        try {
            for (Map.Entry<String, String> entry : commonParams().entrySet()) {
                header.put(entry.getKey(), entry.getValue());
            }
            header.put("openudid", c());
            if (g.a().userId != null) {
                header.put("user_id", g.a().userId);
            }
            if (c != null && c.appInfo != null) {
                header.put("update_version_code", c.appInfo.h());
                header.put("manifest_version_code", c.appInfo.i());
            }
            if (c != null && c.customHeader != null) {
                JSONObject custom = new JSONObject();
                for (String key : c.customHeader.keySet()) {
                    custom.put(key, String.valueOf(c.customHeader.get(key)));
                }
                header.put("custom", custom);
            }
        } catch (JSONException ignored) {
            // keys are fixed strings
        }
        return header;
    }
}
