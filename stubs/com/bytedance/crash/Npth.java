// Stand-in for the crash SDK (Npth): keeps the common params, the request intercept and the log
// collector; a reported throwable is written as a JSON report under filesDir/npth with the
// params, the stack and the log files the collector lists (after its flush).
package com.bytedance.crash;

import android.content.Context;
import android.util.Log;

import com.bytedance.crash.a.c_2;
import com.bytedance.crash.a.d_2;
import com.bytedance.crash.l.k;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class Npth {
    private static volatile boolean inited;
    private static ICommonParams commonParams;
    private static k requestIntercept;
    private static String alogDir;
    private static c_2 flush;
    private static d_2 fileLister;

    /**
     * The three crash switches are ignored in this stub, and no Java, native or ANR handler is
     * installed, unlike Npth, which uses them to turn on catching each kind. Here a report is
     * written only when d_2.a hands a throwable to Npth.report.
     */
    public static synchronized void init(Context context, ICommonParams params, boolean javaCrash,
                                         boolean nativeCrash, boolean anr) {
        p.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        commonParams = params;
        inited = true;
    }

    public static boolean isInit() {
        return inited;
    }

    public static void setRequestIntercept(k intercept) {
        requestIntercept = intercept;
    }


    public static void enableALogCollector(String dir, c_2 flushCallback, d_2 lister) {
        alogDir = dir;
        flush = flushCallback;
        fileLister = lister;
    }

    static synchronized File report(Throwable throwable) {
        if (!inited || throwable == null) {
            return null;
        }
        try {
            JSONObject report = new JSONObject();
            Map<String, Object> params = commonParams.getCommonParams();
            report.put("header", params == null ? new JSONObject() : new JSONObject(params));
            String deviceId = p.d().deviceId();
            report.put("device_id", deviceId != null ? deviceId : commonParams.getDeviceId());
            report.put("session_id", commonParams.getSessionId());
            report.put("user_id", commonParams.getUserId());
            report.put("crash_time", System.currentTimeMillis());
            report.put("data", Log.getStackTraceString(throwable));
            JSONArray logs = new JSONArray();
            if (alogDir != null && fileLister != null) {
                if (flush != null) {
                    flush.a();
                }
                List<String> files = fileLister.a(alogDir, 0);
                if (files != null) {
                    for (String f : files) {
                        logs.put(f);
                    }
                }
            }
            report.put("alog_files", logs);
            File dir = new File(p.context.getFilesDir(), "npth");
            dir.mkdirs();
            File out = new File(dir, "custom_" + System.currentTimeMillis() + "_" + throwable.hashCode() + ".json");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                stream.write(report.toString().getBytes(StandardCharsets.UTF_8));
            }
            return out;
        } catch (JSONException | IOException e) {
            Log.e("Npth", "report failed", e);
            return null;
        }
    }
}
