/*
 * Declares what the caller supplies: showing, dismissing and querying a loading dialog, showing
 * toasts, loading an image URL into a view, and opening web pages.
 */
package com.bytedance.account.sdk.login.model;

import android.app.Activity;
import android.widget.ImageView;

import java.util.Map;

public interface HostCallback {
    void dismissLoadingDialog();

    void loadImage(String url, ImageView view);

    boolean showLoadingDialog(Activity activity, String message);

    void openWebPage(String url, Map<String, ?> params);

    boolean isShowingLoading();

    boolean showToast(String message);
}
