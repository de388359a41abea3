/*
 * Mutable query read by CacheLoadTask: type picks load or delete, url, key and keys narrow the
 * lookup, callback receives removals.
 */
package com.bytedance.news.preload;

import java.util.List;

class CacheQuery {
    // 查询方式：按照 url 加载
    static final int TYPE_LOAD_BY_URL = 0;
    // 查询方式：按照 url 删除
    static final int TYPE_DEL_BY_URL = 1;

    public String url;
    public String key;

    public int type;
    public List<String> keys;
    public SourceLoader callback;
}
