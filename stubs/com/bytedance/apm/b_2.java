// Stand-in for the APM SDK's reporter: API metrics and statuses, logs, service durations and
// events, each sent with the common params as JSON to <report host>/monitor/collect/ through the
// app's network client; a(logDir, ...) flushes the log writer (ALog, then the app's callback) and
// uploads the log files written in a time range (their names and text) to
// <report host>/monitor/collect/c/logcollect. The API calls of its own uploads are not reported.
package com.bytedance.apm;

import com.bytedance.apm.a.d_2;
import com.bytedance.apm.a.e;
import com.bytedance.common.utility.j;
import com.ss.android.agilelogger.ALog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class b_2 {
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();

    public static void b(long start, long end, String url, String ip, String traceCode, int status, JSONObject extra) {
        if (!ownUpload(url)) {
            send(api("api_all", start, end, url, ip, traceCode, status, extra));
        }
    }

    public static void a(long start, long end, String url, String ip, String traceCode, int status, JSONObject extra) {
        if (!ownUpload(url)) {
            send(api("api_error", start, end, url, ip, traceCode, status, extra));
        }
    }

    /** An upload of this SDK's own (to its report host's collect paths), whose report would call for another. */
    private static boolean ownUpload(String url) {
        String host = a_2.a().host();
        return host != null && url != null && url.startsWith(host + "/monitor/collect/");
    }

    public static void a(String logType, JSONObject log) {
        send(item("log_type", logType, "log", log));
    }

    public static void a(String service, int status, JSONObject duration, JSONObject category, JSONObject extra) {
        JSONObject item = item("service", service, "duration", duration);
        put(item, "status", status);
        put(item, "category", category);
        put(item, "extra", extra);
        send(item);
    }

    public static void a(String event, JSONObject category, JSONObject metric, JSONObject extra) {
        JSONObject item = item("event", event, "category", category);
        put(item, "metric", metric);
        put(item, "extra", extra);
        send(item);
    }

    public static void a(String logDir, long start, long end, String sessionId, e flush, d_2 result) {
        sender.execute(() -> {
            ALog.flush();
            if (flush != null) {
                flush.a();
            }
            JSONArray files = new JSONArray();
            File[] all = logDir == null ? null : new File(logDir).listFiles();
            if (all != null) {
                for (File f : all) {
                    // a file last written after the start holds lines of the range (those still
                    // buffered at its end are written now)
                    if (f.isFile() && f.lastModified() >= start) {
                        JSONObject file = new JSONObject();
                        put(file, "name", f.getName());
                        try {
                            put(file, "content", new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                        } catch (IOException e) {
                            continue;
                        }
                        files.put(file);
                    }
                }
            }
            JSONObject body = item("session_id", sessionId, "files", files);
            String answer = post("/monitor/collect/c/logcollect", body);
            if (result != null) {
                try {
                    result.a(answer != null, answer == null ? null : new JSONObject(answer));
                } catch (JSONException ex) {
                    result.a(false, null);
                }
            }
        });
    }

    private static JSONObject api(String type, long start, long end, String url, String ip, String traceCode, int status, JSONObject extra) {
        JSONObject item = item("log_type", type, "uri", url);
        put(item, "duration", end - start);
        put(item, "ip", ip);
        put(item, "trace_code", traceCode);
        put(item, "status", status);
        put(item, "extra", extra);
        return item;
    }

    private static JSONObject item(String k1, Object v1, String k2, Object v2) {
        JSONObject item = new JSONObject();
        put(item, k1, v1);
        put(item, k2, v2);
        put(item, "timestamp", System.currentTimeMillis());
        return item;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
            // keys are fixed strings
        }
    }

    private static void send(JSONObject item) {
        if (!a_2.a().started()) {
            return;
        }
        sender.execute(() -> post("/monitor/collect/", item));
    }

    static String post(String path, JSONObject item) {
        String host = a_2.a().host();
        j client = j.a();
        if (host == null || client == null) {
            return null;
        }
        try {
            JSONObject body = new JSONObject().put("header", c_2.o()).put("data", new JSONArray().put(item));
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json; charset=utf-8");
            return client.a(host + path, body.toString().getBytes(StandardCharsets.UTF_8), headers, new j.a_2());
        } catch (Exception ex) {
            return null;
        }
    }
}
