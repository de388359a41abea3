/*
 * Supplies a list of URL strings through a single getUrls call.
 */
package com.bytedance.news.preload.callback;

import java.util.List;

public interface UrlProvider {
    /**
     * 返回url的列表
     */
    List<String> getUrls();
}
