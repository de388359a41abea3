/*
 * Defines the public WebView monitor as one interface joining the monitor API, action, settings,
 * reporting, event, lifecycle, state and query contracts, plus attach, detach and error-reporting
 * hooks. Callers obtain the implementation through getInstance, which hands off to
 * WebViewMonitors. The nested Builder gathers configuration such as name, enabled flag, hybrid
 * listener, target view ids and uploader, and each setter returns the builder for chaining.
 */
package com.bytedance.android.monitorV2.webview;

import android.webkit.WebView;

import com.bytedance.android.monitorV2.CallbackUploader;
import com.bytedance.android.monitorV2.common.MonitorApi;
import com.bytedance.android.monitorV2.entity.ErrorInfo;
import com.bytedance.android.monitorV2.upload.Uploader;
import com.bytedance.android.monitorV2.webview.detect.HybridListener;
import com.bytedance.android.monitorV2.webview.base.MonitorActions;
import com.bytedance.android.monitorV2.webview.base.MonitorEventListener;
import com.bytedance.android.monitorV2.webview.base.MonitorLifecycle;
import com.bytedance.android.monitorV2.webview.base.MonitorQuery;
import com.bytedance.android.monitorV2.webview.base.MonitorReporter;
import com.bytedance.android.monitorV2.webview.base.MonitorSettings;
import com.bytedance.android.monitorV2.webview.base.MonitorState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public interface WebViewMonitor extends MonitorApi, MonitorActions, MonitorSettings, MonitorReporter,
        MonitorEventListener, MonitorLifecycle, MonitorState, MonitorQuery {

    void onAttach(WebView webView);

    void onDetach(WebView webView);

    /**
     * Reports a JS bridge error of the page in this view.
     */
    void reportError(WebView webView, ErrorInfo errorInfo);

    /**
     * Creates nothing itself; each call returns whatever WebViewMonitors.getMonitor() supplies.
     */
    static WebViewMonitor getInstance() {
        return WebViewMonitors.getMonitor();
    }

    /**
     * Starts from defaults: empty name, tag, extra and scene name, autoReport on, maxCount 100,
     * detachLocation loc_after_detach and an empty extraJson. The constructor has package access,
     * so instances come from code in this package.
     */
    public static class Builder {
        String bizName = "";
        /**
         * Stays false unless setEnabled(true) is called.
         */
        boolean enabled;
        String scene;
        String[] urlFilters;
        WebViewEventListener webViewListener;
        HybridListener hybridListener;
        MonitorEventListener monitorEventListener;

        String sceneName = "";

        boolean autoReport = true;
        String[] viewIds;
        WebViewPageListener pageListener;
        String detachLocation = "loc_after_detach";

        @Deprecated
        boolean attachFlag = true;

        Uploader uploadWrapper;

        String tag = "";
        String extra = "";
        int maxCount = 100;

        boolean asyncUpload;
        UploadCallback uploader;
        JSONObject extraJson = new JSONObject();

        Builder() {
        }

        /**
         * A null or empty argument leaves any earlier viewIds untouched. Otherwise viewIds is
         * replaced, not merged, with ids from WebViewMonitorManager for the non-null views, so (a,
         * null, b) yields two ids.
         */
        public Builder setWebViews(WebView... webViews) {
            if (webViews != null && webViews.length > 0) {
                List<String> result = new ArrayList<>();
                for (WebView webView : webViews) {
                    if (webView != null) {
                        String id = WebViewMonitorManager.getInstance().getViewId(webView);
                        result.add(id);
                    }
                }
                viewIds = result.toArray(new String[result.size()]);
            }
            return this;
        }

        /**
         * Sets the raw callback and its CallbackUploader wrapper together, so both fields name the
         * same callback after this call.
         */
        public Builder setUploader(UploadCallback uploader) {
            this.uploader = uploader;
            this.uploadWrapper = new CallbackUploader(uploader);
            return this;
        }

        public Builder setName(String bizName) {
            this.bizName = bizName;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setHybridListener(HybridListener hybridListener) {
            this.hybridListener = hybridListener;
            return this;
        }
    }
}
