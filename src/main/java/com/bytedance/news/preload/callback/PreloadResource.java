package com.bytedance.news.preload.callback;

import java.util.Map;

/**
 * @description: 预加载的消息体
 **/
public interface PreloadResource {
    /**
     * Return the MIME type of the resource.
     * 类似于 text/html 或者 image/bmp 等等
     *
     * @return The resource's MIME type.
     */
    String getMimeType();

    /**
     * 返回 http 头信息
     */
    Map<String, String> getHeaders();
}
