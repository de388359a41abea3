/*
 * Store of SourceData entries keyed by Digestible: load, store or remove the entry for one key.
 */
package com.bytedance.news.preload;

import com.bytedance.news.preload.callback.Digestible;

public interface SourceLoader {

    SourceData load(Digestible key);

    void store(Digestible key, SourceData data);

    void remove(Digestible key);
}
