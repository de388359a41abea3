/*
 * Page records live in a MonitorDataCache under the "page" event, keyed by the view id from
 * WebViewMonitorManager. Every handler gets or creates its record through page() and edits it in
 * place. handlePageStart resets errors and progress and stamps the start time. The error handlers
 * append to the errors array, and handlePageFinished adds load_time and uploads the record. The
 * config is replaced whole by applyConfig and copied to a local before use, so one upload sees one
 * config.
 */
package com.bytedance.android.monitorV2.webview;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.bytedance.android.monitorV2.entity.ErrorInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Map;

/**
 * The WebView monitor: it keeps one page record per view id (url, load times, progress, lifecycle
 * and errors) and, when a page finishes, uploads it as "webview_page" (state 1 when the page had
 * errors). JS bridge errors go up at once as "jsb_error". Only views named in the applied config,
 * or all views when it names none, are reported, and only while it is enabled.
 */
public class WebViewMonitors implements WebViewMonitor {
    private static final String PAGE = "page";
    private static final WebViewMonitors INSTANCE = new WebViewMonitors();
    private final MonitorDataCache cache = new MonitorDataCache();
    /**
     * Null until applyConfig is called; until then nothing is uploaded and new records get an
     * empty biz.
     */
    private volatile Builder config;

    public static WebViewMonitors getMonitor() {
        return INSTANCE;
    }

    public Builder getConfigBuilder() {
        return new Builder();
    }

    public void applyConfig(Builder config) {
        this.config = config;
    }

    /**
     * Needs a config that is enabled and has an uploadWrapper. A null viewIds admits every view;
     * viewIds {"webview_2"} admits only that view.
     */
    private boolean monitored(Builder c, String viewId) {
        return c != null && c.enabled && c.uploadWrapper != null
                && (c.viewIds == null || Arrays.asList(c.viewIds).contains(viewId));
    }

    /**
     * The cache is read by removing the whole page map and putting each entry back. Synchronized
     * so that no other page() call sees the map while it is removed. A missing record is created
     * and stored, so later calls reuse it.
     */
    private synchronized JSONObject page(WebView webView) {
        String viewId = WebViewMonitorManager.getInstance().getViewId(webView);
        Map<String, JSONObject> pages = cache.removeEvent(PAGE);
        JSONObject page = pages != null ? pages.get(viewId) : null;
        if (pages != null) {
            for (Map.Entry<String, JSONObject> entry : pages.entrySet()) {
                cache.putEvent(PAGE, entry.getKey(), entry.getValue());
            }
        }
        if (page == null) {
            page = new JSONObject();
            put(page, "view_id", viewId);
            Builder c = config;
            // biz is read when the record is created; a later applyConfig does not change existing
            // records.
            put(page, "biz", c != null ? c.bizName : "");
            cache.putEvent(PAGE, viewId, page);
        }
        return page;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // keys are never null here
        }
    }

    private void upload(String serviceType, int state, String viewId, JSONObject extra) {
        Builder c = config;
        if (monitored(c, viewId)) {
            // logs is null, and the page record itself is sent as extra, not a copy.
            c.uploadWrapper.upload(serviceType, state, null, extra);
        }
    }

    void addLifecycle(WebView webView, String event) {
        JSONObject page = page(webView);
        JSONArray lifecycle = page.optJSONArray("lifecycle");
        // Created on the first event. Events append in call order and are not cleared by
        // handlePageStart, so they span every load of the view.
        if (lifecycle == null) {
            lifecycle = new JSONArray();
            put(page, "lifecycle", lifecycle);
        }
        lifecycle.put(event);
    }

    private void addError(WebView webView, String type, int code, String description, String url) {
        JSONObject page = page(webView);
        JSONArray errors = page.optJSONArray("errors");
        if (errors == null) {
            errors = new JSONArray();
            put(page, "errors", errors);
        }
        JSONObject error = new JSONObject();
        put(error, "type", type);
        put(error, "code", code);
        put(error, "description", description);
        put(error, "url", url);
        // Once an errors array exists, handlePageFinished uploads with state 1.
        errors.put(error);
    }

    public void handleProgressChanged(WebView webView, int progress) {
        put(page(webView), "progress", progress);
    }

    public void handlePageStart(WebView webView, String url, Bitmap favicon) {
        JSONObject page = page(webView);
        put(page, "url", url);
        // uptimeMillis is monotonic, so wall-clock changes cannot skew load_time.
        put(page, "start", SystemClock.uptimeMillis());
        // Clears the previous page's errors and progress so they do not count against this load.
        page.remove("errors");
        page.remove("progress");
    }

    public void handlePageFinished(WebView webView, String url) {
        JSONObject page = page(webView);
        put(page, "url", url);
        // -1 when no start was seen, and then load_time is left out. A start at 1000 and a finish
        // at 1850 give 850.
        long start = page.optLong("start", -1L);
        if (start >= 0) {
            put(page, "load_time", SystemClock.uptimeMillis() - start);
        }
        upload("webview_page", page.has("errors") ? 1 : 0, page.optString("view_id"), page);
    }

    public void handleReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        addError(webView, "main_frame", errorCode, description, failingUrl);
    }

    public void handleRequestError(WebView webView, WebResourceRequest request, WebResourceError error) {
        // A null error or request gives code 0 and null fields.
        addError(webView, "resource",
                error != null ? error.getErrorCode() : 0,
                error != null && error.getDescription() != null ? error.getDescription().toString() : null,
                request != null ? String.valueOf(request.getUrl()) : null);
    }

    /**
     * The HTTP status goes in code and the reason phrase in description.
     */
    public void handleRequestHttpError(WebView webView, WebResourceRequest request, WebResourceResponse response) {
        addError(webView, "http",
                response != null ? response.getStatusCode() : 0,
                response != null ? response.getReasonPhrase() : null,
                request != null ? String.valueOf(request.getUrl()) : null);
    }

    @Override
    public void reportError(WebView webView, ErrorInfo errorInfo) {
        String viewId = WebViewMonitorManager.getInstance().getViewId(webView);
        JSONObject extra = new JSONObject();
        put(extra, "view_id", viewId);
        // Creates the record if it is missing; with no URL recorded, optString gives "".
        put(extra, "url", page(webView).optString("url"));
        // Uploaded at once with state 1, without waiting for the page to finish.
        put(extra, "error_msg", errorInfo != null ? errorInfo.errorMsg : null);
        upload("jsb_error", 1, viewId, extra);
    }

    @Override
    public void onAttach(WebView webView) {
        addLifecycle(webView, "attach");
    }

    @Override
    public void onDetach(WebView webView) {
        // Only noted; the record is neither removed nor uploaded.
        addLifecycle(webView, "detach");
    }
}
