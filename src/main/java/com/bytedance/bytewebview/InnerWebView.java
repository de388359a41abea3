/*
 * Extends the platform WebView so that page loads, focus changes and client installation can go
 * through an InterceptManager when interception is enabled. Scrolling, drawing and touch handling
 * are offered to a direct parent that implements ParentWebContainer. The enableIntercept flag is
 * checked on each call: it decides whether a client goes to the manager or straight to the
 * framework, and whether a load is reported to the manager before the framework load runs. A
 * static factory times construction, reports that time as an event and marks the first instance in
 * its stat info. Monitor config and stat info live in the manager, and this view mostly forwards
 * to it.
 */
package com.bytedance.bytewebview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.bytewebview.intercept.InterceptManager;
import com.bytedance.bytewebview.log.LogUtil;
import com.bytedance.bytewebview.monitor.EventReporter;
import com.bytedance.bytewebview.monitor.MonitorConfig;
import com.bytedance.bytewebview.monitor.StatInfo;
import com.bytedance.bytewebview.monitor.WebViewMonitor;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class InnerWebView extends WebView {
    private WebViewClient viewClient;
    private WebChromeClient chromeClient;
    /**
     * Created with the view and initialised by every constructor through initIntercept; it owns
     * the stat info and monitor returned below.
     */
    private final InterceptManager interceptManager = new InterceptManager();
    /**
     * Read at each client setter and load call, so toggling it affects only later calls; a client
     * already given to super is not moved to the manager.
     */
    protected boolean enableIntercept = false;
    private MonitorConfig monitorConfig;

    /**
     * Counts only instances made through newInstance; the public constructors do not touch it.
     */
    private static final AtomicInteger instanceCount = new AtomicInteger(0);

    public static InnerWebView newInstance(Context context) {
        long start = SystemClock.uptimeMillis();
        InnerWebView webView = new InnerWebView(context);
        // Read before the increment below, so the first call sees 0: it is flagged first, reported
        // with code 0 and has its stat info marked, and the count becomes 1; the second call sees
        // 1 and reports code 1.
        boolean firstInstance = instanceCount.get() == 0;

        // The duration covers only the constructor, since start was taken just before it.
        reportInitTime(SystemClock.uptimeMillis() - start, firstInstance);
        if (firstInstance) {
            StatInfo stat = webView.getStatInfo();
            if (stat != null) {
                stat.firstInstance = true;
            }
        }
        instanceCount.getAndIncrement();
        return webView;
    }

    public static int getInstanceCount() {
        return instanceCount.get();
    }

    private static void reportInitTime(long duration, boolean firstInstance) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("webview_init_time", duration);
            // The second argument is 0 for the first instance and 1 for later ones; the JSON
            // carries the measured milliseconds.
            EventReporter.report("bw_webview_init", firstInstance ? 0 : 1,
                    jsonObject, null);
        } catch (JSONException e) {
            LogUtil.error("ByteWebView", "", e);
        }
    }

    private void initIntercept() {
        interceptManager.init(this);
    }

    public InnerWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initIntercept();
    }

    public InnerWebView(Context context) {
        super(context);
        initIntercept();
    }

    public InnerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initIntercept();
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // Stored in both branches so getWebViewClientCompat can return it even when it went to the
        // interceptor rather than to super.
        viewClient = client;
        if (enableIntercept) {
            interceptManager.setViewClient(client);
        } else {
            super.setWebViewClient(client);
        }
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        chromeClient = client;
        if (enableIntercept) {
            interceptManager.setChromeClient(client);
        } else {
            super.setWebChromeClient(client);
        }
    }

    @Override
    public WebChromeClient getWebChromeClient() {
        // Returns what the framework holds, which need not be the client passed to
        // setWebChromeClient while interception is on; the Compat getter returns the stored one.
        return super.getWebChromeClient();
    }

    public WebViewClient getWebViewClientCompat() {
        // Lazily creates a plain WebViewClient on the first call and installs it through
        // setWebViewClient, so the intercept flag at that moment decides where it goes; later
        // calls return the stored client.
        if (viewClient == null) {
            viewClient = new WebViewClient();
            setWebViewClient(viewClient);
        }
        return viewClient;
    }

    public WebChromeClient getWebChromeClientCompat() {
        if (chromeClient == null) {
            chromeClient = new WebChromeClient();
            setWebChromeClient(chromeClient);
        }
        return chromeClient;
    }

    @Override
    public WebViewClient getWebViewClient() {
        return super.getWebViewClient();
    }

    public void superSetWebViewClient(WebViewClient client) {
        // Installs directly on the framework and does not update the stored clients, so the Compat
        // getters keep returning the caller's client.
        super.setWebViewClient(client);
    }

    public void superSetWebChromeClient(WebChromeClient client) {
        super.setWebChromeClient(client);
    }

    public boolean canLoadCache(String url) {
        // Always true here; a subclass can override it to decide which URLs may be served from
        // cache.
        return true;
    }

    @Override
    public void loadUrl(String url) {
        if (enableIntercept) {
            // With interception on, the manager is told of the URL before the framework load
            // starts; each load variant below follows the same pattern.
            interceptManager.onLoadUrl(this, url);
        }
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (enableIntercept) {
            interceptManager.onLoadUrl(this, url);
        }
        super.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public void loadData(String data, final String mimeType, final String encoding) {
        if (enableIntercept) {
            // Inline data has no URL, so the fixed marker "data" is reported in its place.
            interceptManager.onLoadUrl(this, "data");
        }
        super.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType,
                                    String encoding, String historyUrl) {
        if (enableIntercept) {
            // Reported as the prefix plus baseUrl; a null base gives "dataWithBaseURL:null" by
            // string concatenation.
            interceptManager.onLoadUrl(this, "dataWithBaseURL:" + baseUrl);
        }
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void reload() {
        if (enableIntercept) {
            // Reports the current URL as the load target, which can be null before any page has
            // loaded.
            interceptManager.onLoadUrl(this, getUrl());
        }
        super.reload();
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        if (enableIntercept) {
            interceptManager.onLoadUrl(this, url);
        }
        super.postUrl(url, postData);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (enableIntercept) {
            interceptManager.onWindowFocusChanged(this, hasWindowFocus);
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    public void setEnableIntercept(boolean enableIntercept) {
        this.enableIntercept = enableIntercept;
        // Keeps the manager's flag in step with this view's flag. Enable it before installing
        // clients, because the setters route a client by the flag's value at the time of the call.
        interceptManager.setEnabled(enableIntercept);
        LogUtil.info("ByteWebView", "enable intercept " + enableIntercept);
    }

    public void setEnableIesIntercept(boolean enableIesIntercept) {
        // Only writes the manager's field; enableIntercept is not changed.
        interceptManager.iesIntercept = enableIesIntercept;
        LogUtil.info("ByteWebView", "enable ies intercept " + enableIesIntercept);
    }

    public boolean getEnableIntercept() {
        return enableIntercept;
    }

    public StatInfo getStatInfo() {
        return interceptManager.getStatInfo();
    }

    public void setMonitorConfig(MonitorConfig config) {
        this.monitorConfig = config;
        interceptManager.setMonitorConfig(config);
    }

    public MonitorConfig getMonitorConfig() {
        return monitorConfig;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Super runs first, so the container sees the already updated scroll position.
        super.onScrollChanged(l, t, oldl, oldt);
        ParentWebContainer webContainer = getParentWeb();
        if (webContainer != null) {
            webContainer.onWebScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        ParentWebContainer webContainer = getParentWeb();
        if (webContainer != null) {
            webContainer.onWebOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        boolean result = false;
        ParentWebContainer webContainer = getParentWeb();
        if (webContainer != null) {
            // The container is asked first; a true result means it consumed the overscroll, and
            // the framework's overScrollBy is skipped.
            result= webContainer.onWebOverScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        }
        if (!result) {
            result = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        }
        return result;
    }

    @Override
    public void draw(Canvas canvas) {
        // The container draws after the page, so it paints on top of the web content.
        super.draw(canvas);
        ParentWebContainer webContainer = getParentWeb();
        if (webContainer != null) {
            webContainer.drawWeb(canvas);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The three touch overrides share one order: the container decides first and super runs
        // only on false, so a container that returns true keeps the event from the web page.
        boolean result = false;
        ParentWebContainer webContainer = getParentWeb();
        if (webContainer != null) {
            result = webContainer.onWebTouchEvent(event);
        }
        if (!result) {
            result = super.onTouchEvent(event);
        }
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = false;
        ParentWebContainer webContainer = getParentWeb();
        if (webContainer != null) {
            result = webContainer.dispatchWebTouchEvent(ev);
        }
        if (!result) {
            result = super.dispatchTouchEvent(ev);
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = false;
        ParentWebContainer webContainer = getParentWeb();
        if (webContainer != null) {
            result = webContainer.onWebInterceptTouchEvent(event);
        }
        if (!result) {
            result = super.onInterceptTouchEvent(event);
        }
        return result;
    }

    private ParentWebContainer getParentWeb() {
        // Only the direct parent is checked; a container higher in the hierarchy is not found, and
        // every hook falls back to plain WebView behaviour.
        ViewParent parent = getParent();
        if (parent instanceof ParentWebContainer) {
            return (ParentWebContainer)parent;
        }
        return null;
    }

    public WebViewMonitor getWebViewMonitor() {
        return interceptManager.webViewMonitor ;
    }
}
