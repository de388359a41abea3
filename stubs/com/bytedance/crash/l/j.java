// Stands in for the crash SDK's event uploader: records each report it is handed.
package com.bytedance.crash.l;

import android.util.Log;

import com.bytedance.crash.entity.EventBody;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class j {
    /** Every report handed in, in order. */
    public static final List<String> REPORTS = new CopyOnWriteArrayList<>();

    private j() {}

    public static void a(EventBody body) {
        String report = body.f().toString();
        REPORTS.add(report);
        Log.i("CrashEvents", report);
    }
}
