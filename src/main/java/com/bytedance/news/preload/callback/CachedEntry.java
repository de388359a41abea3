package com.bytedance.news.preload.callback;

import java.io.Closeable;
import java.util.Map;

import okio.Source;

/**
 * @description: 预加载接口
 **/
public interface CachedEntry extends Closeable {
    /**
     * 返回条目的头文件
     *
     * @return the headers of this entry
     */
    Map<String, String> getHeaders();

    /**
     * 返回条目对应的 url
     *
     * @return url of this entry
     */
    String getUrl();

    String getEncoding();

    /**
     * Because the entry is Closeable, close it once the source is no longer read.
     */
    Source getSource();

    Digestible getDigest();
}
