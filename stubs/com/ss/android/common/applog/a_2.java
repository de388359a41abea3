// Stand-in for the event SDK's AppLog facade and its callback types: f config updates, j the
// sending strategy, k the session hook (a(duration), a(time, session, event) sent, b(...) failed).
package com.ss.android.common.applog;

import android.content.Context;

import org.json.JSONObject;

public class a_2 {
    public interface f {
        void a();

        void a(JSONObject config);

        void a(boolean success);
    }

    public interface j {
        boolean a();

        boolean b();

        boolean c();
    }

    public interface k {
        void a(long duration);

        void a(long eventTime, String session, JSONObject event);

        void b(long eventTime, String session, JSONObject event);
    }

    /** Whether a pause ends the session with a terminate event. */
    public static void e(boolean adjustTerminate) {
        x.adjustTerminate = adjustTerminate;
    }

    public static void a(k hook) {
        x.addSessionHook(hook);
    }

    public static void F() {
        x.flush();
    }

    /** The current session id, null before a session starts. */
    public static String i() {
        return x.sessionId;
    }

    public static void a(Context context, String category, String tag, String label, long value, long extValue, JSONObject extra) {
        com.ss.android.common.b.b_2.a(context, category, tag, label, value, extValue, extra);
    }
}
