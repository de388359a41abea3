/*
 * Registers the preload cache as a StorageModule with the storage manager service, holding the
 * SourceLoader and the cache root path, which may be null.
 */
package com.bytedance.news.preload;

import com.bytedance.services.storagemanager.api.StorageModule;

/**
 * provide api to {@link com.bytedance.services.storagemanager.api.ITTStorageManagerService}
 */
class StorageAdapter implements StorageModule {

    private SourceLoader sourceCache;
    private String path;

    StorageAdapter(SourceLoader cache, String rootPath) {
        this.sourceCache = cache;
        this.path = rootPath;
    }
}
