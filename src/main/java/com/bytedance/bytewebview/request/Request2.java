/*
 * Base request: a URL, a prefetch flag, and the key that RequestEngine caches and deduplicates by.
 */
package com.bytedance.bytewebview.request;

public abstract class Request2 {
    protected String url;

    public String getUrl() {
        return url;
    }

    public boolean prefetch;

    public boolean isPrefetch() {
        return prefetch;
    }

    public abstract String getKey();
}
