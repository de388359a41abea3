/*
 * Runs one cache query against the template database and the SourceLoader it carries, then reports
 * the outcome through the task listener. For a load query it looks up the matching CacheEntry rows
 * by URL and the optional key and sub-keys. It then removes each row's composed key and its stored
 * value from the loader, and writes the rows back with updateAll. For a delete query it removes
 * only the request's own cacheKey from the loader. deliverEntries is synchronized on the task, so
 * its calls on one instance do not interleave.
 */
package com.bytedance.news.preload;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Future;

/**
 * 缓存读取任务
 * 1. 读取缓存
 * 2. 删除缓存
 */
class CacheLoadTask extends PreloadTask {
    Future<?> future2;

    CacheLoadTask(BaseRequest req, TaskListener listener) {
        super(req, listener);
    }

    @Override
    public void run() {
        request.retryCount = 1;
        PreloadRequest request1 = (PreloadRequest) request;
        CacheQuery query = request1.interceptor;
        // A request without a query has nothing to do and still counts as completed.
        if (query == null) {
            listener.onComplete(request1);
            return;
        }
        if (query.type == CacheQuery.TYPE_LOAD_BY_URL) {
            deliverEntries(query);
            listener.onComplete(request1);
            return;
        }
        // A delete query with no callback, or any type other than the two constants, falls through
        // to onFailed.
        if (query.type == CacheQuery.TYPE_DEL_BY_URL) {
            if (query.callback != null) {
                query.callback.remove(request1.cacheKey);
                listener.onComplete(request1);
                return;
            }
        }
        listener.onFailed(request1);
    }

    private synchronized void deliverEntries(CacheQuery query) {
        if (TextUtils.isEmpty(query.url)) {
            return;
        }
        // queryEntries returns null only for an empty URL, which is already handled above. An
        // empty list means no rows matched, so nothing is removed and the database is not touched.
        List<CacheEntry> templateList = queryEntries(query);
        if (isNullOrEmpty(templateList)) {
            return;
        }
        SourceLoader callback = query.callback;
        if (callback != null) {
            // Each entry is removed under two keys: the one rebuilt from its primary key and two
            // extension fields, and its value, which may differ from that key.
            for (CacheEntry entry : templateList) {
                String primaryKey = entry.primaryKey;
                String ext = entry.ext;
                String ext2 = entry.ext2;
                String value = entry.value;
                // key
                callback.remove(new StringCacheKey(Utils.createKey(primaryKey, ext, ext2)));
                // 清除 url != key
                callback.remove(new StringCacheKey(value));
            }
        }
        // 更新数据库
        TemplateCache.getInstance(PreloadConfig.getInstance().context).getTemplateDao().updateAll(templateList);
    }

    /**
     * Picks one of four DAO lookups depending on which of key and keys are set, and concatenates
     * their rows in sub-key order. Example: url u, key "k", keys ["a","b"] runs
     * queryByUrlAndSubKeyAndKey(u,"a","k") then (u,"b","k"). With keys empty, only
     * queryByUrlAndKey(u,"k") runs. With key empty, each sub-key gets queryByUrlAndSubKey. With
     * both empty, queryByUrl(u) runs once. Null or empty DAO results are skipped.
     */
    private List<CacheEntry> queryEntries(CacheQuery query) {
        final String originUrl = query.url;
        List<String> ext1 = query.keys;
        String ext2 = query.key;

        List<CacheEntry> result = null;
        if (TextUtils.isEmpty(originUrl)) {
            return result;
        }
        result = new ArrayList<>();
        if (!TextUtils.isEmpty(ext2) && !isNullOrEmpty(ext1)) {
            for (String extXth : ext1) {
                List<CacheEntry> dbList = TemplateCache.getInstance(PreloadConfig.getInstance().context).getTemplateDao()
                        .queryByUrlAndSubKeyAndKey(originUrl, extXth, ext2);
                if (!isNullOrEmpty(dbList)) {
                    result.addAll(dbList);
                }
            }
        } else if (!TextUtils.isEmpty(ext2) && isNullOrEmpty(ext1)) {
            List<CacheEntry> dbList = TemplateCache.getInstance(PreloadConfig.getInstance().context).getTemplateDao()
                    .queryByUrlAndKey(originUrl, ext2);
            if (!isNullOrEmpty(dbList)) {
                result.addAll(dbList);
            }
        } else if (!isNullOrEmpty(ext1)) {
            for (String extXth : ext1) {
                List<CacheEntry> dbList = TemplateCache.getInstance(PreloadConfig.getInstance().context).getTemplateDao()
                        .queryByUrlAndSubKey(originUrl, extXth);
                if (!isNullOrEmpty(dbList)) {
                    result.addAll(dbList);
                }
            }
        } else {
            List<CacheEntry> dbList = TemplateCache.getInstance(PreloadConfig.getInstance().context).getTemplateDao()
                    .queryByUrl(originUrl);
            if (!isNullOrEmpty(dbList)) {
                result.addAll(dbList);
            }
        }
        return result;
    }

    private boolean isNullOrEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }
}
