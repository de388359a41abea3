package com.bytedance.sdk.account.platform.service;

import android.app.Activity;
import android.content.Intent;
import com.bytedance.sdk.account.platform.PlatformAuthCallback;
import com.bytedance.sdk.account.platform.base.AuthRequest;

// Stand-in for the platform sign-in SDK: the aweme app's authorization.
public class DouyinService {
    private final String clientKey;
    private final String platform;
    private PlatformAuthCallback pending;

    public DouyinService(String clientKey) {
        this(clientKey, "aweme");
    }

    protected DouyinService(String clientKey, String platform) {
        this.clientKey = clientKey;
        this.platform = platform;
    }

    /**
     * The platform app answers through the request's entry activity, with the auth code of its
     * signed-in user.
     */
    public boolean authorize(Activity activity, AuthRequest request, PlatformAuthCallback callback) {
        pending = callback;
        Intent intent = new Intent();
        intent.setClassName(activity, request.entryActivity);
        intent.putExtras(PlatformUsers.result(platform, request.state));
        activity.startActivity(intent);
        return true;
    }

    /**
     * Called by the entry activity with the intent the platform app returned.
     */
    public boolean handleIntent(Intent intent) {
        PlatformAuthCallback callback = pending;
        pending = null;
        if (callback == null || intent == null || intent.getExtras() == null) {
            return false;
        }
        callback.onSuccess(intent.getExtras());
        return true;
    }

    /**
     * Results come back through the entry activity, never as an activity result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
