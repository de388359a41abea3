// Stand-in for the bridge SDK's auth package store: parses the package JSON the auth host sends
// and keeps the last one saved.
package com.bytedance.sdk.bridge.auth.base;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthPackageManager {
    private static final AuthPackageManager INSTANCE = new AuthPackageManager();

    public volatile boolean enabled = true;
    private JSONObject parsed;
    private String saved;

    public static AuthPackageManager getInstance() {
        return INSTANCE;
    }

    public void parsePackage(String text) {
        try {
            parsed = text == null || text.isEmpty() ? null : new JSONObject(text);
        } catch (JSONException e) {
            parsed = null;
        }
    }

    public void savePackage(String text) {
        saved = text;
    }
}
