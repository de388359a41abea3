/*
 * Stores request settings filled in by NetworkManager, with setters that return the builder so
 * calls can be chained.
 */
package com.bytedance.network;

import android.content.Context;

class RequestBuilder {
    private int retryCount = 10;
    /**
     * 24 * 60 * 60 is 86400, the number of seconds in a day.
     */
    public int cacheTtl = 24 * 60 * 60;
    private final int threadCount = 5;
    public boolean useCache;

    private Context context;
    public Host host;
    public HttpRequest request;

    RequestBuilder(Context context, Host host) {
        this.context = context;
        this.host = host;
    }

    public RequestBuilder setUseCache(boolean useCache) {
        this.useCache = useCache;
        return this;
    }

    public RequestBuilder setRequest(HttpRequest request) {
        this.request = request;
        return this;
    }
}
