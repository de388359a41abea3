/*
 * Thin front for the shared DownloaderManager. init wires in adapters that send downloader log
 * lines to AppLogger at debug level and downloader events to AnalyticsReporter. The download and
 * cancel calls pass their arguments straight through.
 */
package com.bytedance.heycan.delegate

import android.content.Context

object DownloaderDelegate {

    /**
     * A getter, so the instance is fetched from getInstance on every access rather than held here.
     */
    private val downloader: com.lm.components.downloader.DownloaderManager
        get() = com.lm.components.downloader.DownloaderManager.getInstance()

    fun init(context: Context, isOpenBoe: Boolean) {
        downloader.init(DownloadLogAdapter(isOpenBoe), context, DownloadEventAdapter())
    }

    fun cancelDownload(url: String, savePath: String, needRemoveTempFile: Boolean) {
        downloader.cancelDownload(url, savePath, needRemoveTempFile)
    }

    fun downloadFile(
        url: String,
        savePath: String,
        fileName: String,
        fileHash: String?,
        urlEncode: Boolean,
        extraHeaders: Map<String, String>,
        callBack: com.lm.components.downloader.DownloadCallback
    ) {
        downloader.startDownload(
            url,
            savePath,
            fileName,
            fileHash,
            urlEncode,
            extraHeaders,
            callBack
        )
    }

    private class DownloadLogAdapter(
        private val isOpenBoe: Boolean
    ) : com.lm.components.downloader.DownloadLogger {
        override fun log(tag: String, msg: String) {
            AppLogger.logDebug(tag, msg)
        }
    }

    private class DownloadEventAdapter : com.lm.components.downloader.DownloaderReport {
        override fun reportEvent(eventId: String, map: Map<String, String>?) {
            // Events reported before AnalyticsReporter is ready are queued there rather than lost.
            AnalyticsReporter.reportEvent(eventId, map)
        }
    }
}
