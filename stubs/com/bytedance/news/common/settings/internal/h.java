// Stand-in for the remote-settings SDK's storage: the last settings fetched, kept in the app's
// private preferences ("news_settings").
package com.bytedance.news.common.settings.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.news.common.settings.api.e;

import org.json.JSONException;
import org.json.JSONObject;

public class h {
    private final SharedPreferences prefs;

    private h(Context context) {
        prefs = context.getSharedPreferences("news_settings", Context.MODE_PRIVATE);
    }

    public static h a(Context context) {
        return new h(context);
    }

    public void save(e data, String token) {
        prefs.edit()
                .putString("app", data.a == null ? null : data.a.toString())
                .putString("user", data.b == null ? null : data.b.toString())
                .putString("token", token)
                .apply();
    }

    /** The stored settings, or null when nothing was stored. */
    public e load() {
        String app = prefs.getString("app", null);
        String user = prefs.getString("user", null);
        if (app == null && user == null) {
            return null;
        }
        try {
            return new e(app == null ? null : new JSONObject(app), user == null ? null : new JSONObject(user));
        } catch (JSONException ex) {
            return null;
        }
    }

    public String token() {
        return prefs.getString("token", null);
    }
}
