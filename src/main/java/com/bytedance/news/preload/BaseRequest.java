/*
 * Holds the parameters of one preload request as public mutable fields, each filled once by the
 * constructor. From outside the class the way in is BaseRequestBuilder. newBuilder creates it, the
 * setters record values and return the builder for chaining, and build copies every recorded value
 * into a new BaseRequest. The builder has no setters for tag, headers, dataHandler, retryCount or
 * sourceData, so requests made through it carry null or 0 there.
 */
package com.bytedance.news.preload;

import java.util.Map;

import com.bytedance.news.preload.callback.Digestible;
import com.bytedance.news.preload.cache.callback.ResponseParser;
import com.bytedance.news.preload.callback.UrlProvider;

class BaseRequest {

    public Digestible cacheKey;
    public String url;
    public String tag;
    public Priority priority;
    public Map<String, String> headers;
    public ResponseParser parser;
    public UrlProvider dataHandler;
    /**
     * Stays 0 when setExpireTime is never called on the builder.
     */
    public long expireTime;
    public String fileName;
    public int retryCount;
    public SourceData sourceData;
    public String encoding;

    /**
     * Stores each argument as given with no checks, so the headers map object is shared with
     * whoever passed it.
     */
    protected BaseRequest(Digestible cacheKey, String url, String tag, Priority priority,
                          Map<String, String> headers, ResponseParser parser,
                          UrlProvider handler, long expireTime, String fileName,
                          int retryCount, SourceData sourceData, String encoding) {
        this.cacheKey = cacheKey;
        this.url = url;
        this.tag = tag;
        this.priority = priority;
        this.headers = headers;
        this.parser = parser;
        this.dataHandler = handler;
        this.expireTime = expireTime;
        this.fileName = fileName;
        this.retryCount = retryCount;
        this.sourceData = sourceData;
        this.encoding = encoding;
    }

    static BaseRequestBuilder newBuilder() {
        return new BaseRequestBuilder();
    }

    /**
     * Its fields mirror BaseRequest one to one. Unset ones keep Java defaults (null, 0) and pass
     * through build unchanged.
     */
    public static final class BaseRequestBuilder {

        private Digestible cacheKey;
        private String url;
        private String tag;
        private Priority priority;
        private Map<String, String> headers;
        private ResponseParser parser;
        private UrlProvider dataHandler;
        private long expireTime;
        private String fileName;
        private int retryCount;
        private SourceData sourceData;
        private String encoding;

        private BaseRequestBuilder() {
        }

        public BaseRequestBuilder setCacheKey(Digestible cacheKey) {
            this.cacheKey = cacheKey;
            return this;
        }

        public BaseRequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public BaseRequestBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public BaseRequestBuilder setParser(ResponseParser parser) {
            this.parser = parser;
            return this;
        }

        public BaseRequestBuilder setExpireTime(long expireTime) {
            this.expireTime = expireTime;
            return this;
        }

        public BaseRequestBuilder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public BaseRequestBuilder setEncoding(String encoding) {
            this.encoding = encoding;
            return this;
        }

        /**
         * Each call makes a fresh BaseRequest from the current values, so one builder can produce
         * several requests, and later setter calls do not touch requests already built.
         */
        public BaseRequest build() {
            return new BaseRequest(cacheKey, url, tag, priority, headers, parser, dataHandler,
                    expireTime, fileName, retryCount, sourceData, encoding);
        }
    }
}
