/*
 * Holds process-wide downloader settings and one download engine, reached through a lazily built
 * singleton. init stores the logger, context, report sink and optional config, runs
 * DownloaderInitializer, opens the Keva repository and then reports an init-step event.
 * startDownload and cancelDownload pass their arguments straight to the engine.
 */
package com.lm.components.downloader

import android.content.Context
import com.bytedance.keva.Keva
import com.bytedance.keva.KevaBuilder
import com.ss.android.socialbase.downloader.depend.z

class DownloaderManager {

    val tagPrefix = "yxcore-yxdownloader-"

    var appContext: Context? = null

    var logger: DownloadLogger? = null

    var downloaderReport: DownloaderReport? = null

    var kevaRepo: Keva? = null

    var downloadConfig: z? = null

    /**
     * The engine is built with the manager itself, so it exists before init has run.
     */
    private val downloadEngine = DownloadManager()

    fun init(
        log: DownloadLogger,
        context: Context,
        downloaderReport: DownloaderReport,
        config: z? = null
    ) {
        this.logger = log
        this.appContext = context
        this.downloaderReport = downloaderReport
        this.downloadConfig = config

        // 初始化下载器相关配置
        DownloaderInitializer.initDownloader(context)

        setupKeva(context)

        // 上报初始化步骤
        this.downloaderReport?.reportEvent(
            "wsp_core_init_step",
            mapOf("step" to "sdk_downloader_init")
        )
    }

    /**
     * kevaRepo is left as it was when context is null, but init never passes null here.
     */
    private fun setupKeva(context: Context?) {
        if (context != null) {
            // Keva is given context.applicationContext rather than the context the caller passed
            // in.
            KevaBuilder.getInstance().setContext(context.applicationContext)

            kevaRepo = Keva.getRepo("keva_private_settings", 1)
        }
    }

    /**
     * Returns whatever Int the engine's download returns, with all arguments forwarded in the same
     * order.
     */
    fun startDownload(
        url: String,
        savePath: String,
        fileName: String,
        md5: String?,
        isMainThread: Boolean,
        extraHeaders: Map<String, String>,
        callBack: DownloadCallback
    ): Int {
        return downloadEngine.download(
            url,
            savePath,
            fileName,
            md5,
            isMainThread,
            extraHeaders,
            callBack
        )
    }

    fun cancelDownload(url: String, savePath: String, needRemoveTempFile: Boolean) {
        downloadEngine.cancel(url, savePath, needRemoveTempFile)
    }

    companion object {

        // 唯一实例
        private val instanceLazy: Lazy<DownloaderManager> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
                DownloaderManager()
            }

        fun getInstance(): DownloaderManager {
            return instanceLazy.value
        }

        val instance: DownloaderManager
            /**
             * The getter would otherwise compile to getInstance(), which clashes with the function
             * above on the JVM. Renaming it lets Java call instance() instead.
             */
            @JvmName("instance") get() = getInstance()
    }
}
