/*
 * Extends BaseRequest with a local path, a ResourceConverter, a UrlFilter and a CacheQuery. Its
 * builder exposes every field publicly and has a chaining setter only for cacheKey. build passes
 * the builder to the private constructor, which forwards the shared values to BaseRequest.
 */
package com.bytedance.news.preload;

import java.util.Map;

import com.bytedance.news.preload.CacheQuery;
import com.bytedance.news.preload.callback.Digestible;
import com.bytedance.news.preload.callback.ResourceConverter;
import com.bytedance.news.preload.cache.callback.ResponseParser;

class PreloadRequest extends BaseRequest {

    public String localPath;
    public ResourceConverter responseHandler;
    public UrlFilter policy;
    public CacheQuery interceptor;

    private PreloadRequest(PreloadRequestBuilder builder) {
        // dataHandler is always null for this subclass, since the builder has no field for it.
        super(builder.cacheKey, builder.url, builder.tag, builder.priority, builder.headers,
                builder.parser, null, builder.expireTime, builder.fileName,
                builder.retryCount, builder.sourceData, builder.encoding);
        this.localPath = builder.localPath;
        this.responseHandler = builder.responseHandler;
        this.interceptor = builder.interceptor;
        this.policy = builder.policy;
    }

    static PreloadRequestBuilder newPreloadBuilder() {
        return new PreloadRequestBuilder();
    }

    public static final class PreloadRequestBuilder {

        public Digestible cacheKey;
        public String url;
        public String tag;
        public Priority priority;
        public Map<String, String> headers;
        public ResponseParser parser;
        public ResourceConverter responseHandler;
        public String localPath;
        public long expireTime;
        public String fileName;
        public UrlFilter policy;
        public CacheQuery interceptor;
        public int retryCount;
        public SourceData sourceData;
        public String encoding;

        private PreloadRequestBuilder() {
        }

        public PreloadRequestBuilder setCacheKey(Digestible cacheKey) {
            this.cacheKey = cacheKey;
            return this;
        }

        /**
         * Declared to return BaseRequest, so callers need a cast to reach the PreloadRequest
         * fields; unset builder fields arrive as null or 0.
         */
        public BaseRequest build() {
            return new PreloadRequest(this);
        }
    }
}
