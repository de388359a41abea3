package com.bytedance.account.sdk.login.model;

import android.app.Activity;
import android.widget.ImageView;

import java.util.Map;

public interface HostCallback {
    void close();

    void loadImage(String url, ImageView view);

    boolean openLogin(Activity activity, String method);

    void trackEvent(String eventName, Map<String, ?> params);

    boolean isLoggedIn();

    boolean isInstalled(String packageName);
}
