package com.bytedance.news.preload.callback;

import android.webkit.WebResourceResponse;

/**
 * @description: 消息转换，转换 WebResourceResponse 到 PreloadResource
 **/
public interface ResourceConverter {
    /**
     * 消息转换
     */
    PreloadResource convert(WebResourceResponse response);
}
