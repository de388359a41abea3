/*
 * Keeps one process-wide map from each resource loader service to its loader config, reached
 * through instance, which the holder object builds lazily on first access. Callers register a
 * config for a service, read it with getConfig and drop it with unregister. A lookup for a missing
 * or null service gets a shared default config whose Gecko callback and update listener do
 * nothing. The map has no locking, so calls from several threads need outside ordering.
 */
package com.bytedance.ies.bullet.offline

import android.app.Application
import com.bytedance.ies.bullet.service.base.IResourceLoaderService
import com.bytedance.ies.bullet.service.base.resourceloader.config.GeckoConfig
import com.bytedance.ies.bullet.service.base.resourceloader.config.ResourceConfig
import com.bytedance.ies.bullet.service.base.resourceloader.config.ResourceError
import com.bytedance.ies.bullet.service.base.resourceloader.config.ResourceLoaderCallback
import com.bytedance.ies.bullet.service.base.resourceloader.config.ResourceLoaderConfig
import com.bytedance.ies.bullet.service.base.resourceloader.config.ResourceUpdateListener
import com.bytedance.ies.bullet.service.base.resourceloader.config.UpdateResult

class LoaderConfigRegistry private constructor() {

    private object SingletonHolder {
        val registry = LoaderConfigRegistry()
    }

    companion object {
        val instance: LoaderConfigRegistry
            get() = SingletonHolder.registry
    }

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var application: Application
    private var configs: MutableMap<IResourceLoaderService, ResourceLoaderConfig> = mutableMapOf()

    fun register(service: IResourceLoaderService, config: ResourceLoaderConfig) {
        // Registering a service again replaces its earlier config.
        configs[service] = config
    }

    // falls back to the default config when the service has none registered
    fun getConfig(service: IResourceLoaderService?): ResourceLoaderConfig {
        return configs[service] ?: DEFAULT_CONFIG
    }

    fun unregister(service: IResourceLoaderService) {
        configs.remove(service)
    }

    /**
     * Reports no offline files and no channels and resolves every path to an empty string, so the
     * default config never finds anything offline.
     */
    class DefaultResourceCallback : ResourceLoaderCallback {
        private lateinit var service: IResourceLoaderService

        override fun setService(service: IResourceLoaderService) {
            this.service = service
        }

        override fun getOfflineFiles(offlineDir: String, accessKey: String): Map<String, String> =
            mutableMapOf()

        override fun updateChannels(config: ResourceConfig, channelList: List<String>, error: ResourceError?) {
        }

        override fun hasChannel(rootDir: String, accessKey: String, channel: String): Boolean = false

        override fun resolvePath(
            offlineDir: String,
            accessKey: String,
            relativePath: String
        ): String = ""
    }

    class NoOpUpdateCallback : ResourceUpdateListener {
        override fun onUpdate(sourceUrl: String, success: Boolean, config: ResourceConfig, result: UpdateResult?) {
        }
    }

    /**
     * Built once per registry, after configs, and returned by every lookup that misses.
     */
    private val DEFAULT_CONFIG = ResourceLoaderConfig(
        "",
        "",
        listOf(""),
        "",
        "",
        "",
        GeckoConfig("", "", DefaultResourceCallback()),
        updateListener = NoOpUpdateCallback()
    )
}
