/*
 * Sets up the Lynx runtime in a fixed order from one LynxDependencies bundle. init stores the
 * dependencies and application, then configures element and video providers, registers the HTTP,
 * schema and resource-loader services, installs the log bridge, sets an environment flag, hooks
 * the monitor, optionally creates the event recorder, and preloads default groups. The nested
 * callbacks all forward into dependencies.reporter or dependencies.logger, so they work only after
 * init has assigned it. geckoDepender is created during service setup and reused by preloadGroups,
 * so preloading also depends on init having run first.
 */
package com.lm.components.lynx

import android.app.Application
import com.bytedance.android.monitorV2.HybridMultiMonitor
import com.bytedance.android.monitorV2.a.d_2
import com.bytedance.ies.bullet.service.base.IResourceLoaderService
import com.bytedance.ies.bullet.service.base.b.e
import com.bytedance.ies.bullet.service.base.h
import com.bytedance.ies.bullet.service.base.o
import com.bytedance.ies.bullet.service.base.resourceloader.config.GeckoConfig
import com.bytedance.ies.xelement.LocalConfigHolder
import com.bytedance.ies.xelement.ViewProviderHolder
import com.lm.components.lynx.gecko.GeckoDepender
import com.lm.components.lynx.behavior.LynxLog
import com.lm.components.lynx.debug.events.EventRecorder
import com.lm.components.lynx.view.videodocker.LocalGUIConfig
import com.lm.components.lynx.view.videodocker.VideoDockerConfigHolder
import com.zenlafen.tasm.LynxEnv
import com.zenlafen.tasm.base.LLog
import org.json.JSONObject
import java.io.File

/**
 * Lynx 运行时初始化协调器。
 * 负责将监控、调试、资源加载、模块注册和预加载串联在一起。
 */
object LynxRuntimeInitializer {

    private const val TAG = "YxLynxModule"

    /**
     * Returns the singleton object itself; there is no separate instance.
     */
    val instance get() = this

    /**
     * Lateinit, so reading any member that uses it before init throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dependencies: LynxDependencies

    private lateinit var application: Application

    /**
     * Assigned inside createResourceLoader during init and read later by preloadGroups.
     */
    private lateinit var geckoDepender: GeckoDepender
    private lateinit var resourceLoader: com.bytedance.ies.bullet.a.a.j
    /**
     * Non-null only if runtimeConfig.isOfflineMode was true when init ran; outside code can read
     * it but not replace it.
     */
    var debugTool: EventRecorder? = null
        private set

    /**
     * Computed once when the object is first loaded, independently of init.
     */
    private val sdkVersion: String = com.bytedance.g.a.c.f.b.d()

    /**
     * Rebuilt on every read, for example filesDir "/data/app/files" and deviceModel "Pixel" give
     * "/data/app/files/Pixel"; it needs init first.
     */
    val geckoRootPath: String
        get() = "${application.filesDir}/${dependencies.envInfo.deviceModel}"

    fun getSdkVersion(): String = sdkVersion

    /**
     * Call once, before any other member; `dependencies` and `application` are lateinit and are read by
     * almost every step below. The cast throws if `dependencies.application` is not an `Application`.
     */
    fun init(dependencies: LynxDependencies) {
        // Both fields are assigned before the steps below because every step reads them.
        this.dependencies = dependencies
        this.application = dependencies.context as Application
        initModules()
        // Must run before preloadDefaultGroups, since createResourceLoader is what creates
        // geckoDepender.
        initBulletServices()
        initLogger()
        LynxEnv.d().q = false
        initMonitor()
        initDebugTool()
        preloadDefaultGroups()
    }

    /**
     * Passes the gecko root directory, the current appVersion and the channel to the gecko utility
     * and returns its answer unchanged.
     */
    fun isChannelAvailable(channel: String): Boolean {
        val geckoDir = java.io.File(geckoRootPath)
        val version = dependencies.envInfo.appVersion
        return com.bytedance.geckox.utils.l.a(geckoDir, version, channel)
    }

    /** 初始化组件模块 */
    private fun initModules() {
        initXElement()
        initVideoDocker()
        startOptionalTasks()
    }

    private fun initXElement() {
        LocalConfigHolder.getInstance().setLocalConfig(
            ViewProviderHolder.Builder()
                .setProvider(dependencies.getXElementVideoFactory())
                .build()
        )
    }

    private fun initVideoDocker() {
        VideoDockerConfigHolder.getInstance().localGUIConfig =
            LocalGUIConfig.Builder()
                .setVideoDockerProvider(dependencies.getVideoDockerFactory())
                .setCommonVideoPlayBoxViewProvider(dependencies.videoPlayBoxFactory)
                .setCommonOpenLivePreviewProvider(dependencies.openLivePreviewFactory)
                .build()
    }

    private fun startOptionalTasks() {
        // The guard means a page host that is already initialized is not initialized again.
        if (!dependencies.pageHost.isInitialized()) {
            dependencies.pageHost.initialize()
        }
    }

    private fun initBulletServices() {
        val httpClient = createHttpClient()
        val schemaHandler = createSchemaHandler()
        val resourceLoader = createResourceLoader()
        // Registers the HTTP client, schema handler and resource loader, each paired with a class
        // token, as one built bundle.
        e.b.a().a(
            com.bytedance.ies.bullet.service.base.b.f.a_2()
                .a(com.bytedance.ies.bullet.service.base.c.b_2::class.java, httpClient)
                .a(com.bytedance.ies.bullet.service.base.f::class.java, schemaHandler)
                .a(IResourceLoaderService::class.java, resourceLoader)
                .a()
        )
        val host = com.bytedance.ies.bullet.service.base.a.b_2(
            "yx_lynx",
            com.bytedance.ies.bullet.service.base.a.a_2(this.application, dependencies.runtimeConfig.isOfflineMode)
        )
        // Looks up the service registered under the same class token as httpClient and hands it
        // the host; the safe call skips this if the lookup yields null.
        host.a(com.bytedance.ies.bullet.service.base.c.b_2::class.java)?.a(host)
    }

    private fun createHttpClient(): com.bytedance.g.a.d_2 {
        // The offline flag comes from runtimeConfig, and the builder also receives a no-op
        // callback and an empty list.
        val baseClient = com.bytedance.g.a.c.c_2.a_2(application)
            .a(dependencies.runtimeConfig.isOfflineMode)
            .b(false)
            .a(NoopGeckoCallback())
            .a(arrayListOf())
            .a<com.bytedance.ies.bullet.service.base.c.a_2>()
        return com.bytedance.g.a.d_2(baseClient)
    }

    private fun createSchemaHandler(): com.bytedance.ies.bullet.service.b.a_2 {
        return com.bytedance.ies.bullet.service.b.a_2(BulletEventForwarder(), o.a_2().a())
    }

    private fun createResourceLoader(): com.bytedance.ies.bullet.a.a.j {
        // Stored in the field as well as returned, so the same loader instance stays reachable
        // after init.
        resourceLoader = com.bytedance.ies.bullet.a.a.j(application)
        val envInfo = dependencies.envInfo
        val runtimeConfig = dependencies.runtimeConfig
        // The local names differ from the envInfo fields they read: deviceId holds userId and
        // version holds osVersion, and the values are passed by position below.
        val deviceId = envInfo.userId
        val appId = runtimeConfig.appId
        val accessKeys = arrayListOf<String>()
        val channel = envInfo.channelName
        val version = envInfo.osVersion
        val versionName = envInfo.appVersion
        val deviceModel = envInfo.deviceModel
        // This is the only place geckoDepender is created.
        geckoDepender = GeckoDepender()
        val config = GeckoConfig(versionName, deviceModel, geckoDepender).apply {
            setUpdateWhenInit(true)
            setUseGeckoXV4(false)
        }
        val loaderConfig = com.bytedance.ies.bullet.service.base.resourceloader.config.i(
            deviceId, "", accessKeys, appId, channel, version, config,
            null, com.bytedance.ies.bullet.b.a_2(), null, dependencies.geckoProvider
        )
            .apply { e = true }
        resourceLoader.init(loaderConfig)
        return resourceLoader
    }

    private fun preloadDefaultGroups() {
        // If the tags are empty, preloadGroups returns at once.
        preloadGroups(dependencies.envInfo.tags.toList())
    }

    fun preloadGroups(groupIds: List<String>) {
        // An empty list returns before geckoDepender is touched.
        if (groupIds.isEmpty()) {
            return
        }
        val version = dependencies.envInfo.appVersion
        val config = com.bytedance.ies.bullet.service.base.resourceloader.config.k(version)
        // The preload outcome is only logged, through PreloadCallbackLogger.
        geckoDepender.a(config, groupIds, PreloadCallbackLogger())
    }

    private fun initDebugTool() {
        if (dependencies.runtimeConfig.isOfflineMode) {
            debugTool = EventRecorder()
        }
    }

    private fun initMonitor() {
        HybridMultiMonitor.getInstance().apply {
            init(this@LynxRuntimeInitializer.application)
            // Monitor exceptions reach reporter.reportError, and custom reports reach
            // reporter.reportMetric.
            setExceptionHandler(MonitorExceptionReporter)
            setCustomReportMonitor(WebViewEventForwarder)
        }
    }

    private fun initLogger() {
        // Offline mode selects 3 and online mode selects 5; the value is stored in the bridge's g
        // field before the bridge is installed.
        val logLevel = if (dependencies.runtimeConfig.isOfflineMode) {
            3
        } else {
            5
        }
        LLog.a(LynxLogBridge().apply {
            g = logLevel
        })
    }

    /**
     * Reads `dependencies` when an error is raised, so it relies on init having assigned it.
     */
    private object MonitorExceptionReporter : d_2 {
        override fun a(e: Throwable) {
            dependencies.reporter.reportError(e)
        }
    }

    private object WebViewEventForwarder : com.bytedance.android.monitorV2.webview.UploadCallback {
        override fun upload(
            aid: String,
            status: Int,
            category: JSONObject?,
            extra: JSONObject?
        ) {
            dependencies.reporter.reportMetric(aid, status, category, extra)
        }
    }

    /**
     * Each of the five overrides maps to one logger level. A null or empty tag becomes "lynx", and
     * a null message becomes the text "null", so a(null, "hi") logs debug("lynx", "hi"). Only the
     * error path passes a third argument, which is null.
     */
    private class LynxLogBridge : com.zenlafen.tasm.base.b_2() {
        override fun a(tag: String?, msg: String?) {
            dependencies.logger.debug(tag.takeUnless { it.isNullOrEmpty() } ?: "lynx", msg.toString())
        }

        override fun b(tag: String?, msg: String?) {
            dependencies.logger.info(tag.takeUnless { it.isNullOrEmpty() } ?: "lynx", msg.toString())
        }

        override fun c(tag: String?, msg: String?) {
            dependencies.logger.warn(tag.takeUnless { it.isNullOrEmpty() } ?: "lynx", msg.toString())
        }

        override fun d(tag: String?, msg: String?) {
            dependencies.logger.verbose(tag.takeUnless { it.isNullOrEmpty() } ?: "lynx", msg.toString())
        }

        override fun e(tag: String?, msg: String?) {
            dependencies.logger.error(tag.takeUnless { it.isNullOrEmpty() } ?: "lynx", msg.toString(), null)
        }
    }

    /**
     * Forwards metrics to reporter.reportMetric with the same arguments as WebViewEventForwarder.
     */
    private class BulletEventForwarder : h {
        override fun a(
            aid: String,
            status: Int,
            category: JSONObject?,
            extra: JSONObject?
        ) {
            dependencies.reporter.reportMetric(aid, status, category, extra)
        }
    }

    /**
     * Both success and failure are logged at info level; on success the version argument is
     * printed as the path.
     */
    private class PreloadCallbackLogger : com.bytedance.ies.bullet.service.base.resourceloader.config.f {
        override fun a(channelList: List<String>, version: String?) {
            LynxLog.instance.info(TAG, "preload channel success: $channelList, path: $version")
        }

        override fun a(channelList: List<String>, e: Throwable?) {
            LynxLog.instance.info(TAG, "preload channel failed: $channelList, e: ${e?.message}")
        }
    }

    /**
     * Declares no overrides and is used only as the callback in createHttpClient.
     */
    private class NoopGeckoCallback : com.bytedance.g.a.b.a_2
}
