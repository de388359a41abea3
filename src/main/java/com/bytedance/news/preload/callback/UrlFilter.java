/*
 * Predicate that answers, for one URL string, whether it is accepted.
 */
package com.bytedance.news.preload.callback;

/**
 * @description: 只针对指定的url做预加载
 **/
public interface UrlFilter {
    boolean accept(String url);
}
