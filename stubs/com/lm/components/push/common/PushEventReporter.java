// Stand-in for the push module's static event reporter: forwards to the event tracker the app
// gave PushSdk.
package com.lm.components.push.common;

import android.content.Context;

import com.lm.components.push.PushSdk;
import com.lm.components.push.api.EventTracker;

import org.json.JSONObject;

public class PushEventReporter {
    public static void onEvent(Context context, String category, String tag, String label, long value, long extValue, JSONObject extra) {
        EventTracker tracker = PushSdk.INSTANCE.getReport();
        if (tracker != null) {
            tracker.trackEvent(context, category, tag, label, value, extValue, extra);
        }
    }
}
