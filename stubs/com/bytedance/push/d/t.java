// Stand-in for the push SDK's notification click handler, which the app implements.
package com.bytedance.push.d;

import android.content.Context;

import com.bytedance.push.PushBody;

import org.json.JSONObject;

public interface t {
    JSONObject a(Context context, int from, PushBody body);
}
