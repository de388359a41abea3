/*
 * Runs fetches through a shared singleton that avoids repeating work for requests with the same
 * key. An ordinary request first takes a cached prefetch result, then tries to wait on a request
 * already running for its key, and only then goes to the network. Prefetches always go to the
 * network. Running requests are tracked in pending, and successful prefetch results that nobody
 * waited for go into an LRU cache that serves each entry once. Every delivered outcome is timed by
 * phase and reported as a monitor event after the caller's callback runs.
 */
package com.bytedance.bytewebview.request;

import android.os.SystemClock;
import android.util.LruCache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.bytedance.bytewebview.log.LogUtil;
import com.bytedance.bytewebview.monitor.EventReporter;

public class RequestEngine {
    /**
     * Internal callback shape; fetch adapts the caller's Callback2 to it.
     */
    public interface RequestCallback<T extends Request2, R extends Response2> {
        void onSuccess(RequestWrapper<T> request, FetchResult<R> result);

        void onFailure(RequestWrapper<T> request, FetchResult<R> result);
    }

    /**
     * One delivered result: fromCache is set when the result is served from the cache, and
     * timestamp only when a prefetch result is stored.
     */
    static class FetchResult<R extends Response2> {
        public long timestamp;
        public final R response;
        public boolean fromCache;

        private FetchResult(R response) {
            this.response = response;
        }

        String getBody() {
            return response.getBody();
        }

    }

    /**
     * Per-key record of the request in flight and of at most one request waiting on it. Once the
     * slot is in pending, both fields change only under the slot's lock.
     */
    static class RequestSlot {
        RequestWrapper running;
        RequestWrapper waiting;
    }

    /**
     * Uptime marks in milliseconds for each phase. A phase that never runs keeps both marks at 0,
     * so its cost reads 0; examples are the cache phase of a prefetch and the network phase of a
     * cache hit or a waiter.
     */
    private static class CostInfo {
        public long start;
        public long end;
        public long cacheStart;
        public long cacheEnd;
        public long netStart;
        public long netEnd;

        void markStart() {
            start = SystemClock.uptimeMillis();
        }

        void markCacheStart() {
            cacheStart = SystemClock.uptimeMillis();
        }

        void markCacheEnd() {
            cacheEnd = SystemClock.uptimeMillis();
        }

        void markNetStart() {
            netStart = SystemClock.uptimeMillis();
        }

        void markNetEnd() {
            netEnd = SystemClock.uptimeMillis();
        }

        void markEnd() {
            end = SystemClock.uptimeMillis();
        }

        String describe() {
            return "cache cost=" + (cacheEnd - cacheStart)
                    + ",net cost=" + (netEnd - netStart)
                    + ",total=" + (end - start);
        }
    }

    /**
     * Pairs a request with its callback, service and timing. The key is read once at construction
     * and used for the cache and the pending map, and the clock also starts at construction.
     */
    static class RequestWrapper<T extends Request2> {
        public final T request;
        public final CostInfo timing;
        public final String key;
        public RequestService service;
        private final RequestCallback callback;

        public boolean isPrefetch() {
            return request.isPrefetch();
        }

        public RequestWrapper(T request, RequestCallback callback) {
            this.request = request;
            this.callback = callback;
            this.timing = new CostInfo();
            timing.markStart();
            key = getKey();
        }

        public String getUrl() {
            return request.getUrl();
        }

        /**
         * Ends timing before calling back, then reports error code 0 with the result's cache flag.
         */
        void deliverSuccess(FetchResult result) {
            timing.markEnd();
            LogUtil.debug("RequestEngine", " RequestWrapper onSuccess,"
                    + "response  is prefetch?:" + result.fromCache
                    + ",request key:" + getKey()
                    + ",costInfo:" + timing.describe()
            );
            callback.onSuccess(this, result);
            reportFetch(0, result.fromCache, getCacheCost(), getNetCost(), getTotalCost(), getUrl());
        }


        /**
         * Reports the response's own code and never a cache hit; result.response has to be
         * non-null here because its code is read.
         */
        void deliverFailure(FetchResult result) {
            timing.markEnd();
            LogUtil.debug("RequestEngine", "RequestWrapper onFail,"
                    + "response  is prefetch?:" + result.fromCache
                    + " request key:" + getKey()
                    + ",costInfo:" + timing.describe()
            );
            callback.onFailure(this, result);
            reportFetch(result.response.getCode(), false, getCacheCost(), getNetCost(), getTotalCost(), getUrl());
        }

        private long getCacheCost() {
            return timing.cacheEnd - timing.cacheStart;
        }

        private long getNetCost() {
            return timing.netEnd - timing.netStart;
        }

        private long getTotalCost() {
            return timing.end - timing.start;
        }


        private String getKey() {
            return request.getKey();
        }
    }

    private static class InstanceHolder {
        /**
         * Created on the first getInstance, when the holder class is loaded.
         */
        static RequestEngine INSTANCE = new RequestEngine();
    }

    /**
     * Stored prefetch results by key, weighed by characters rather than by entry count.
     */
    private final LruCache<String, FetchResult> cache;
    /**
     * Request slots by key for requests that are on the network.
     */
    public final Map<String, RequestSlot> pending;


    private RequestEngine() {
        // Capacity is 1024*1024 units, where one unit is one character of key or body. For
        // example, a 20-character key with a 980-character body weighs 1000. An entry with an
        // empty key and body falls back to the LruCache default weight of 1.
        cache = new LruCache<String, FetchResult>(1024 * 1024) {
            @Override
            protected int sizeOf(String key, FetchResult value) {
                return weigh(key, value);
            }

            protected int weigh(String key, FetchResult value) {
                int length = 0;
                if (key != null) {
                    length += key.length();
                }
                if (value != null) {
                    String body = value.getBody();
                    if (body != null) {
                        length += body.length();
                    }
                }
                if (length > 0) {
                    return length;
                }
                return super.sizeOf(key, value);
            }
        };
        pending = new ConcurrentHashMap<>();
    }

    public static RequestEngine getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * Rejects a null service, callback or request with IllegalArgumentException before anything is
     * sent.
     */
    public <T extends Request2, R extends Response2> void fetch(T request, RequestService<T, R> requestService, Callback2<T, R> callBack) {
        if (requestService == null) {
            throw new IllegalArgumentException("requestService is null");
        }
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (request == null) {
            throw new IllegalArgumentException("request is null");
        }

        // Unwraps the wrapper and the result so callers see their own request, the response and
        // the cache flag.
        RequestCallback callback = new RequestCallback<T, R>() {
            @Override
            public void onSuccess(RequestWrapper<T> requestWrapper, FetchResult<R> result) {
                callBack.onSuccess(requestWrapper.request, result.response, result.fromCache);
            }

            @Override
            public void onFailure(RequestWrapper<T> requestWrapper, FetchResult<R> data) {
                callBack.onFailure(requestWrapper.request, data.response);
            }
        };
        RequestWrapper<T> wrapper = new RequestWrapper<>(request, callback);
        wrapper.service = requestService;
        dispatch(wrapper);
    }

    /**
     * Network results are wrapped fresh, with fromCache false. While the request runs, its key
     * has a slot where one later request can wait; that request gets the same result. A prefetch
     * result nobody waited for is kept in the cache, stamped with the time it arrived.
     */
    private void requestFromNetwork(final RequestWrapper wrapper) {
        // put replaces any slot already mapped to this key, as when a prefetch starts while
        // another request runs. The older slot still finishes and delivers to its own waiter.
        final RequestSlot slot = new RequestSlot();
        slot.running = wrapper;
        pending.put(wrapper.key, slot);
        wrapper.timing.markNetStart();
        RequestService.ResponseListener responseListener = new RequestService.ResponseListener() {
            @Override
            public void onResponse(Response2 result) {
                wrapper.timing.markNetEnd();
                RequestWrapper waiting;
                // Clearing running under the lock closes the slot: a later joinPending sees null
                // and starts its own request, so no waiter can be added after this capture.
                synchronized (slot) {
                    // The two-argument remove drops the entry only if it still maps to this slot,
                    // so a newer slot for the same key stays in place.
                    pending.remove(wrapper.key, slot);
                    slot.running = null;
                    waiting = slot.waiting;
                }
                if (result.isSuccess()) {
                    FetchResult<Response2> fetchResult = new FetchResult<>(result);
                    wrapper.deliverSuccess(fetchResult);
                    // The waiter gets its own FetchResult, so later changes to fromCache or
                    // timestamp on the cached one do not reach it.
                    if (waiting != null) {
                        FetchResult<Response2> shared = new FetchResult<>(result);
                        shared.fromCache = false;
                        waiting.deliverSuccess(shared);
                    } else if (wrapper.isPrefetch()) {
                        fetchResult.timestamp = System.currentTimeMillis();
                        cache.put(wrapper.key, fetchResult);
                    }
                } else {
                    // Failures are never cached, and a waiter gets the same failed response.
                    FetchResult<Response2> fetchResult = new FetchResult<>(result);
                    wrapper.deliverFailure(fetchResult);
                    if (waiting != null) {
                        waiting.deliverFailure(new FetchResult<>(result));
                    }
                }
            }
        };
        wrapper.service.send(wrapper.request, responseListener);
    }

    /**
     * Returns false when no slot exists, the slot has already finished, or a waiter already holds
     * it; the caller then goes to the network. Only one request can wait on each running one.
     */
    private boolean joinPending(RequestWrapper wrapper) {
        String key = wrapper.key;
        RequestSlot slot = pending.get(key);
        if (slot == null) {
            return false;
        }
        synchronized (slot) {
            if (slot.running == null) {
                return false;
            }
            if (slot.waiting != null) {
                return false;
            }
            slot.waiting = wrapper;
        }
        return true;
    }

    // cached results older than 10 seconds are discarded
    private FetchResult takeCache(RequestWrapper wrapper) {
        FetchResult cached = cache.remove(wrapper.key);
        if (cached != null && (System.currentTimeMillis() - cached.timestamp) > 10000L) {
            cached = null;
        }
        return cached;
    }

    /**
     * A prefetch skips the cache and pending checks and starts its own request, even if one is
     * already running for the key.
     */
    public void dispatch(RequestWrapper wrapper) {
        boolean prefetch = wrapper.isPrefetch();
        if (prefetch) {
            requestFromNetwork(wrapper);
            return;
        }

        wrapper.timing.markCacheStart();
        FetchResult cached = takeCache(wrapper);
        wrapper.timing.markCacheEnd();

        if (cached != null) {
            LogUtil.debug("RequestEngine", "fetch get cache success ,request key =" + wrapper.key);

            // The flag is set on the stored object, which takeCache has already removed, so no
            // other caller sees it.
            cached.fromCache = true;
            wrapper.deliverSuccess(cached);
        } else if (joinPending(wrapper)) {
            LogUtil.debug("RequestEngine", " fetch isRequesting ,request key =" + wrapper.key);
        } else {
            LogUtil.debug("RequestEngine", "fetch real request key =" + wrapper.key);
            requestFromNetwork(wrapper);
        }
    }

    /**
     * Sends the status (errorCode, and cache hit as 1 or 0), the durations in milliseconds and the
     * base URL as one bw_event_fetch_jsb event.
     */
    public static void reportFetch(int errorcode, boolean isCacheHit, long cacheCost, long netCost, long total, String url) {
        JSONObject jsonStatus = new JSONObject();
        JSONObject jsonDuration = new JSONObject();
        JSONObject jsonExtra = new JSONObject();
        try {
            jsonStatus.put("errorCode", errorcode);
            jsonStatus.put("cache", isCacheHit ? 1 : 0);
            jsonDuration.put("cacheTime", cacheCost);
            jsonDuration.put("netTime", netCost);
            jsonDuration.put("total", total);
            jsonExtra.put("baseUrl", url);
            EventReporter.monitorEvent("bw_event_fetch_jsb", jsonStatus, jsonDuration, jsonExtra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
