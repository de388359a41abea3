/*
 * Builds a JSON settings object and initializes the Downloader with a g builder carrying the
 * stream fetcher, head fetcher and config provider. A null context means nothing is initialized.
 * Failures while writing JSON are swallowed, so config may hold only the keys written before the
 * failure.
 */
package com.lm.components.downloader

import android.content.Context
import com.ss.android.socialbase.downloader.downloader.Downloader
import com.ss.android.socialbase.downloader.downloader.g
import org.json.JSONObject

internal object DownloaderInitializer {
    fun initDownloader(context: Context?) {
        val config = JSONObject()
        try {
            val bugfix = JSONObject()
            bugfix.put("non_going_notification_foreground", 1)
            bugfix.put("default", 1)
            config.put("bugfix", bugfix)
            config.put("monitor_download_io", 1)
            config.put("monitor_download_connect", 3)
            config.put("monitor_rw", 1)
            config.put("download_service_foreground", 1)
            config.put("enable_notification_ui", 2)
        } catch (e: Exception) {
            // 配置写入失败时忽略
        }
        // The same config object goes to DownloaderConfigProvider, so it is complete before init
        // is called.
        context?.let {
            Downloader.init(
                g(it)
                    .a(DownloadStreamFetcher())
                    .a(HeadInfoFetcher())
                    .a(DownloaderConfigProvider(it, config))
            )
        }

    }
}
