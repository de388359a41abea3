/*
 * Provides a base listener for page, dialog, window, permission, file chooser, storage quota and
 * console callbacks that take a WebViewHost. A subclass overrides only the hooks it needs. Most
 * defaults do nothing, and the boolean hooks return false, except allowJsDialogs, which returns
 * true. Three defaults act on their argument: permission requests are denied, and both storage
 * quota hooks answer with the current quota unchanged.
 */
package com.bytedance.bytewebview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebStorage;

public class ChromeClientListener {

    /**
     * Returns false by default and leaves the JsResult untouched, like the other dialog hooks
     * below; an override that answers the dialog is where confirm or cancel would be called on the
     * result.
     */
    public boolean onJsAlert(WebViewHost view, String url, String message,
                             final JsResult result) {
        return false;
    }

    public boolean onJsConfirm(WebViewHost view, String url, String message,
                               final JsResult result) {
        return false;
    }

    public boolean onJsPrompt(WebViewHost view, String url, String message,
                              String defaultValue, final JsPromptResult result) {
        return false;
    }

    public boolean onJsBeforeUnload(WebViewHost view, String url, String message,
                                    final JsResult result) {
        return false;
    }

    public void onRequestFocus(WebViewHost view) {
    }

    public void onCloseWindow(WebViewHost window) {
    }

    public boolean onCreateWindow(WebViewHost view, boolean isDialog,
                                  boolean isUserGesture, Message resultMsg) {
        return false;
    }

    public void onProgressChanged(WebViewHost view, int newProgress) {
    }

    public void onReceivedTitle(WebViewHost view, String title) {
    }

    public void onReceivedIcon(WebViewHost view, Bitmap icon) {
    }

    public void onPageFinishedWithFlag(WebViewHost view, String url, boolean isEnableCache) {
    }

    /**
     * Deprecated error hook that receives only the message, code and URL, with no WebViewHost to
     * tell which view failed.
     */
    @Deprecated
    public void onReceivedError(String error, int code, String url) {
    }

    public void onHideCustomView() {
    }

    /**
     * Empty marker type used as the callback parameter of both custom-view hooks; it declares no
     * methods, so nothing can be called back through it.
     */
    public interface CustomViewCallback {
    }

    @Deprecated
    public void onShowCustomViewWithOrientation(View view, int requestedOrientation,
                                                CustomViewCallback callback) {
    }

    public void onShowCustomView(View view, CustomViewCallback callback) {
    }

    @Deprecated
    public boolean allowJsDialogs() {
        return true;
    }

    public void onPermissionRequest(PermissionRequest request) {
        // Denies every permission request unless overridden; an override takes over the whole
        // decision and must grant or deny the request itself.
        request.deny();
    }

    public void onPermissionRequestCanceled(PermissionRequest request) {
    }

    /**
     * javascript geolocation 权限请求提示
     */
    public void onGeolocationPermissionsShowPrompt(String origin,
                                                   GeolocationPermissions.Callback callback) {
    }

    /**
     * 隐藏 javascript geolocation 权限请求
     */
    public void onGeolocationPermissionsHidePrompt() {
    }

    /**
     * H5文件选择功能处理
     */
    public boolean onShowFileChooser(WebViewHost webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        return false;
    }

    /**
     * html5 web database 本地数据库接口 超限
     */
    @Deprecated
    public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                                        long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // Answers the updater with the quota it already has, so the database limit never grows;
        // for example a 5 MB quota with a larger estimated size stays at 5 MB.
        quotaUpdater.updateQuota(quota);
    }

    /**
     * html5 web app cache 接口 超限
     */
    @Deprecated
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        // Same policy as the database hook: the app cache quota is passed back unchanged, and
        // requiredStorage is ignored.
        quotaUpdater.updateQuota(quota);
    }

    /**
     * 报告 console 打印
     */
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return false;
    }

    /**
     * Empty abstract placeholder, so onShowFileChooser receives no chooser options through it.
     */
    public abstract static class FileChooserParams{}
}
