package com.bytedance.bytewebview.request;

/**
 * Receives the outcome of a fetch; fromCache is true only for results taken from the cache.
 */
public interface Callback2<T extends Request2, R extends Response2> {
    /**
     * @param data       响应数据
     * @param fromCache  数据是否从缓存过来
     */
    void onSuccess(T request, R data, boolean fromCache);

    /**
     * @param request 请求数据，不可为空
     * @param data    响应数据
     */
    void onFailure(T request, R data);

}
