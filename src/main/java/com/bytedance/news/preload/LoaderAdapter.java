/*
 * Exposes the preload machinery as a PreloadOptions by holding the TaskListener that runs tasks
 * and the SourceLoader that holds cached sources.
 */
package com.bytedance.news.preload;

import com.bytedance.news.preload.callback.PreloadOptions;

/**
 * provide api to {@link PreloadOptions}
 */
class LoaderAdapter implements PreloadOptions {

    private TaskListener loader;
    private SourceLoader sourceCache;

    LoaderAdapter(TaskListener loader, SourceLoader cache) {
        this.loader = loader;
        this.sourceCache = cache;
    }
}
