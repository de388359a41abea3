/*
 * Holds one bridge fetch as a value built through Builder, with the url split by UrlParser into
 * baseUrl and path at construction. RequestDescriber produces its comparison key on every getKey
 * call. url and prefetch are inherited fields, and callers set prefetch after build because
 * Builder has no setter for it.
 */
package com.bytedance.bytewebview.jsb;

import com.bytedance.bytewebview.request.Request2;

public class BridgeRequest extends Request2 {

    public boolean needCommonParams;
    public String method;
    public String header;
    public String data;
    public String params;
    public long timeout;

    public String baseUrl;
    public String path;

    private final RequestDescriber describer = new RequestDescriber();

    /**
     * The key is recomputed on every call. When isPrefetch is true it embeds the current time, so
     * two calls in different milliseconds return different keys.
     */
    @Override
    public String getKey() {
        return describer.describe(this);
    }


    private BridgeRequest(Builder builder) {
        needCommonParams = builder.needCommonParams;
        url = builder.url;
        method = builder.method;
        header = builder.header;
        data = builder.data;
        params = builder.params;
        timeout = builder.timeout;

        // For a url that does not start with http, including null, baseUrl and path stay null.
        UrlParser urlParser = new UrlParser(this.url);
        urlParser.parse();
        this.baseUrl = urlParser.baseUrl;
        this.path = urlParser.path;

    }
    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public boolean isPrefetch() {
        return prefetch;
    }


    public static class Builder {
        public boolean needCommonParams;
        public String method;
        public String header;
        public String data;
        public String params;
        public String url;

        /**
         * Stays 0 unless set, and FetchRequestService applies timeouts only for values above 0.
         */
        public long timeout;

        public Builder setNeedCommonParams(boolean commonParams) {
            this.needCommonParams = commonParams;
            return this;
        }

        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public Builder setHeader(String header) {
            this.header = header;
            return this;
        }

        public Builder setParams(String params) {
            this.params = params;
            return this;
        }

        public Builder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public BridgeRequest build() {
            return new BridgeRequest(this);
        }


    }

}
