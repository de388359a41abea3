/*
 * Starts and cancels file downloads through the socialbase Downloader, using the context, monitor
 * config, preference store and logger held by DownloaderManager.instance. download builds a
 * DownloadTask with the URL, destination, optional md5, auto-resume and extra headers. It attaches
 * one listener that forwards success, failure and progress to a DownloadCallback, and returns the
 * int from builder.download(). cancel looks the task up by URL and save path and passes deleteAlso
 * through.
 */
package com.lm.components.downloader

import com.ss.android.socialbase.downloader.depend.AbsDownloadListener
import com.ss.android.socialbase.downloader.downloader.Downloader
import com.ss.android.socialbase.downloader.exception.BaseException
import com.ss.android.socialbase.downloader.model.DownloadInfo
import com.ss.android.socialbase.downloader.model.DownloadTask
import com.ss.android.socialbase.downloader.model.HttpHeader

class DownloadManager {

    fun download(
        url: String,
        savePath: String,
        fileName: String,
        md5: String?,
        isMainThread: Boolean,
        extraHeaders: Map<String, String>,
        callBack: DownloadCallback
    ): Int {
        // autoRemoveCallback is true only when the stored flag reads true. If kevaRepo is null the
        // read yields null, which is not equal to true, so the task gets false.
        val builder: DownloadTask = Downloader.with(DownloaderManager.instance.appContext)
            .url(url)
            .savePath(savePath)
            .name(fileName)
            .md5(md5)
            .autoRemoveCallback(readAutoRemoveCallback(url) == true)
            .monitorDepend(DownloaderManager.instance.downloadConfig)
            .autoResumed(true)
            .extraHeaders(toHeaders(extraHeaders))
        attachListener(isMainThread, builder, callBack)
        return builder.download()
    }


    private fun readAutoRemoveCallback(url: String?): Boolean? {
        // A missing key reads as false, but the whole result is null when kevaRepo itself is null;
        // the value is logged either way.
        var autoRemoveCallback = DownloaderManager.instance.kevaRepo?.getBoolean("auto_remove_callback", false)
        DownloaderManager.instance.logger?.log(
            DownloaderManager.instance.tagPrefix,
            "startTask url = $url，auto_remove_callback = $autoRemoveCallback"
        )
        return autoRemoveCallback
    }

    /**
     * Each map entry becomes one HttpHeader in the map's iteration order, so an empty map gives an
     * empty list.
     */
    private fun toHeaders(extraHeaders: Map<String, String>): MutableList<HttpHeader> {
        val list = mutableListOf<HttpHeader>()
        for ((key, value) in extraHeaders) {
            list.add(HttpHeader(key, value))
        }
        return list
    }

    /**
     * Exactly one listener is set: the main-thread listener when isMainThread is true, otherwise
     * the sub-thread listener.
     */
    private fun attachListener(isMainThread: Boolean, builder: DownloadTask, callBack: DownloadCallback) {
        if (isMainThread) {
            builder.mainThreadListener(CallbackDownloadListener(callBack))
        } else {
            builder.subThreadListener(CallbackDownloadListener(callBack))
        }
    }

    /**
     * The id is found from the url and savePath pair, so both must equal the values given to
     * download for the right task to be cancelled.
     */
    fun cancel(url: String, savePath: String, deleteAlso: Boolean) {
        val downloadId: Int =
            Downloader.getInstance(DownloaderManager.instance.appContext).getDownloadId(url, savePath)
        Downloader.getInstance(DownloaderManager.instance.appContext).cancel(downloadId, deleteAlso)
    }

    /**
     * Each override runs the base-class handling first, then passes the same DownloadInfo, plus
     * the exception on failure, to the callback unchanged.
     */
    class CallbackDownloadListener(private val callBack: DownloadCallback) : AbsDownloadListener() {

        override fun onSuccessed(downloadInfo: DownloadInfo?) {
            super.onSuccessed(downloadInfo)
            callBack.onDownloadSucceeded(downloadInfo)
        }

        override fun onFailed(downloadInfo: DownloadInfo?, baseException: BaseException?) {
            super.onFailed(downloadInfo, baseException)
            callBack.onDownloadFailed(downloadInfo, baseException)
        }

        override fun onProgress(downloadInfo: DownloadInfo?) {
            super.onProgress(downloadInfo)
            callBack.onDownloadProgress(downloadInfo)
        }
    }
}
