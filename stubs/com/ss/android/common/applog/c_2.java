// Stand-in for the event SDK's flush with a monitor: sends the queued events now and hands the
// monitor the SDK's own monitor reports (this stand-in keeps none).
package com.ss.android.common.applog;

import android.content.Context;

import java.util.Collections;

public class c_2 {
    public static void a(Context context, com.bytedance.b.a.a_2 monitor) {
        x.flush();
        if (monitor != null) {
            monitor.a(Collections.emptyList());
        }
    }
}
