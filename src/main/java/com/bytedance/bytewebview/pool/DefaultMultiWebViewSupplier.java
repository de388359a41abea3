/*
 * Keeps per-type pools of pre-built WebViews and hands them out, building one on demand when a
 * pool is empty. Registering a type schedules one idle-time creation per cache slot on the main
 * thread's message queue. Each obtain that takes a pooled view schedules a refill, so pools fill
 * up again when the main thread has nothing else to do. Pooled views are built around a
 * MutableContextWrapper over the constructor's context, and obtain swaps in the caller's context.
 * The lock is held around each add and remove on a pool list, and each obtain for a registered
 * type reports whether it hit the pool.
 */
package com.bytedance.bytewebview.pool;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.webkit.WebView;

import com.bytedance.bytewebview.InnerWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.bytedance.bytewebview.config.ByteWebViewConfig;
import com.bytedance.bytewebview.log.LogUtil;
import com.bytedance.bytewebview.monitor.EventReporter;

public class DefaultMultiWebViewSupplier implements MultiWebViewSupplier {
    /**
     * Context that pooled views are built on, and that recycle points views back to.
     */
    public final Context context;

    /**
     * Held around each add and remove on a pool list, both in obtain and in the idle handlers.
     */
    public final Object lock;

    /**
     * Pools keyed by type; only register adds to this map, and it keeps the first pool registered
     * for a type.
     */
    private Map<String, CacheQueue> caches;

    /**
     * Main-thread queue that idle handlers are added to; null until initQueue sets it.
     */
    public MessageQueue messageQueue;


    public DefaultMultiWebViewSupplier(Context context) {
        this.context = context;
        this.lock = new Object();
        this.caches = new HashMap<>();
    }

    /**
     * Duplicate types and null suppliers are ignored, and any existing pool is left as is.
     * Otherwise the new pool starts empty and gets cacheSize idle-time creations scheduled. With
     * cacheSize 3, for example, the three views appear over later idle passes, not during this
     * call. Returns this so calls can be chained.
     */
    @Override
    public MultiWebViewSupplier register(String type,
                                         WebViewSupplier supplier, int cacheSize) {
        CacheQueue cache;
        if (!caches.containsKey(type) && supplier != null) {
            cache = new CacheQueue(supplier, new ArrayList<WebView>(), cacheSize);
            caches.put(type, cache);
            for (int i = 0; i < cacheSize; i++) {
                fillCache(cache);
            }
        }
        return this;
    }

    /**
     * Returns null for an unregistered type and, only in that case, reports nothing. An empty pool
     * yields a fresh view built on a wrapper of the caller's context and flagged as not preloaded;
     * a null context is passed to create as null.
     */
    @Override
    public WebView obtain(Context context, String type) {
        long requestTimeStamp = SystemClock.uptimeMillis();
        WebView webView = null;
        boolean isCached = false;
        CacheQueue queue = caches.get(type);
        if (queue == null || queue.views.isEmpty()) {
            if (queue != null) {
                webView = queue.supplier.create(wrapContext(context), false);
            }
        } else {
            // Takes the oldest pooled view; the cast expects the view's context to be the
            // MutableContextWrapper that fillCache created it with.
            synchronized (lock) {
                isCached = true;
                webView = queue.views.remove(0);
                MutableContextWrapper wrapper = (MutableContextWrapper) webView.getContext();
                wrapper.setBaseContext(context);
                // When the removal leaves the pool below its limit, one refill is scheduled for
                // the next idle pass.
                if (queue.views.size() < queue.maxSize) {
                    fillCache(queue);
                }
            }
        }
        if (queue != null) {
            reportCacheStats(isCached, requestTimeStamp, queue);
        }
        return webView;
    }

    /**
     * Stops the view, points its wrapper back at the constructor's context so it no longer holds
     * the caller's, and blanks the page.
     */
    @Override
    public void recycle(String type, WebView webView) {
        if (webView != null) {
            webView.stopLoading();
            resetContext(webView, context);
            webView.loadUrl("about:blank");
        }
    }

    // creates a cached WebView when the main thread's message queue goes idle
    public void fillCache(final CacheQueue cacheQueue) {
        // Below Lollipop nothing is ever pooled, so pools stay empty and obtain always builds on
        // demand.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // Each handler runs once, because queueIdle returns false, and adds at most one view. So
        // one call here yields at most one pooled view, and the size check inside the lock stops
        // handlers queued by several calls from overfilling the pool.
        if (messageQueue != null) {
            messageQueue.addIdleHandler(new MessageQueue.IdleHandler() {

                @Override
                public final boolean queueIdle() {
                    synchronized (lock) {
                        if (cacheQueue.views.size() < cacheQueue.maxSize) {
                            // Built with preload true on the constructor's context, which obtain
                            // later swaps for the caller's.
                            MutableContextWrapper mutableContextWrapper = new MutableContextWrapper(context);
                            WebView webView = cacheQueue.supplier.create(mutableContextWrapper, true);
                            if (ByteWebViewConfig.getInstance().isDebug()) {
                                LogUtil.info("DefaultWebViewSupplier", "add a WebView cache");
                            }

                            cacheQueue.views.add(webView);
                        }
                        return false;
                    }
                }
            });
        } else {
            // With no queue yet, initQueue finds the main one and then calls back here.
            initQueue(cacheQueue);
        }
    }

    private Context wrapContext(Context context) {
        if (context == null) {
            return null;
        }
        return new MutableContextWrapper(context);
    }


    /**
     * Does nothing for a null context or for a view whose context is not a MutableContextWrapper.
     */
    private void resetContext(WebView webview, Context context) {
        if (context == null) {
            return;
        }
        Context ctx = webview.getContext();
        if (ctx instanceof MutableContextWrapper) {
            ((MutableContextWrapper) ctx).setBaseContext(context);
        }
    }


    /**
     * From M onward the main queue can be read directly. Before that it is read by running on the
     * main thread, where myQueue returns it. Either way fillCache runs again once the queue is
     * set.
     */
    private void initQueue(final CacheQueue cacheQueue) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            messageQueue = Looper.getMainLooper().getQueue();
            fillCache(cacheQueue);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    messageQueue = Looper.myQueue();
                    fillCache(cacheQueue);
                }
            });
        }
    }

    /**
     * Status is a bit set: 1 when more than one InnerWebView instance exists, 2 when the view came
     * from the pool. For example, a pooled view with two live instances reports 3. cache_size is
     * read after the removal and before any refill, and time_cost is milliseconds since obtain
     * started.
     */
    private void reportCacheStats(boolean isCached, long requestTimeStamp, CacheQueue cacheQueue) {
        int status = 0;
        if (InnerWebView.getInstanceCount() > 1) {
            status = status | 1;
        }
        if (isCached) {
            status = status | 2;
        }
        int currentCacheSize = cacheQueue.views.size();
        int maxCacheSize = cacheQueue.maxSize;
        JSONObject extra = new JSONObject();
        try {
            extra.put("cache_size", currentCacheSize);
            extra.put("max_cache_size", maxCacheSize);
            extra.put("time_cost", (SystemClock.uptimeMillis() - requestTimeStamp));
            EventReporter.monitorStatus("bw_get_cached_webview", status, extra, null);
        } catch (JSONException e) {
            LogUtil.error("DefaultMultiWebViewSupp", "", e);
        }
    }

    /**
     * One pool: its supplier, the views ready to hand out with the oldest first, and the limit
     * that refills stop at.
     */
    private class CacheQueue {
        public final WebViewSupplier supplier;
        public final List<WebView> views;
        public final int maxSize;

        public CacheQueue(WebViewSupplier supplier, List<WebView> views, int maxSize) {
            this.supplier = supplier;
            this.views = views;
            this.maxSize = maxSize;
        }
    }
}
