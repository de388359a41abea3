/*
 * Drives an upgrade download through the com.ss.android.socialbase downloader and relays its
 * events to a single DownloadCallback. Construction sets up that library. startDownload builds a
 * request from DownloadParams, submits it, and on success stores the callback that
 * downloadEventListener forwards to. getTargetFile and isDownloadComplete do not use
 * startDownload's state; they look the task up again by the version's URL.
 */
package com.lemon.upgrade.download

import android.content.Context
import com.lemon.upgrade.model.DownloadParams
import com.lemon.upgrade.model.VersionInfo
import com.lemon.upgrade.storage.DownloadUtils
import com.lemon.upgrade.storage.UpgradeFiles
import com.ss.android.socialbase.appdownloader.d_2
import com.ss.android.socialbase.appdownloader.f_2
import com.ss.android.socialbase.downloader.constants.f
import com.ss.android.socialbase.downloader.depend.ah
import com.ss.android.socialbase.downloader.depend.a_2
import com.ss.android.socialbase.downloader.downloader.Downloader
import com.ss.android.socialbase.downloader.downloader.g
import com.ss.android.socialbase.downloader.exception.BaseException
import com.ss.android.socialbase.downloader.model.DownloadInfo
import org.json.JSONObject
import java.io.File

class AppDownloader(private val context: Context) : UpgradeDownloader {
    private var taskId: Int? = null
    /**
     * Receives the events that downloadEventListener relays. It is null until a start succeeds,
     * and each later successful start replaces it, so events from earlier tasks then reach the new
     * callback.
     */
    private var listener: DownloadCallback? = null
    private val downloadManager = d_2.b().also {
        d_2.b().a(context, null)
    }
    private val downloadEventListener = object : a_2() {
        override fun onStart(info: DownloadInfo?) {
            super.onStart(info)
            listener?.onStart()
        }

        override fun onProgress(info: DownloadInfo?) {
            super.onProgress(info)
            // Progress events without a DownloadInfo are dropped, since the byte counts come from
            // it.
            if (info != null) {
                val current = info.curBytes
                val total = info.totalBytes
                val progress = DownloadUtils.calculateProgress(current, total)
                listener?.onProgress(progress)
            }
        }

        override fun onPause(info: DownloadInfo?) {
            super.onPause(info)
            listener?.onPause()
        }

        override fun onSuccessed(info: DownloadInfo?) {
            super.onSuccessed(info)
            listener?.onSuccess()
        }

        override fun onFailed(info: DownloadInfo?, e: BaseException?) {
            super.onFailed(info, e)
            // Connectivity is checked when the failure arrives. While offline, the failure is
            // reported as onNetworkUnavailable and the exception is dropped; otherwise onFailed
            // gets e, which may be null.
            if (!DownloadUtils.isNetworkAvailable(context)) {
                listener?.onNetworkUnavailable()
            } else {
                listener?.onFailed(e)
            }
        }

        override fun onCanceled(info: DownloadInfo?) {
            super.onCanceled(info)
            listener?.onCancel()
        }
    }


    /**
     * Runs after both property initializers above, because Kotlin initializes in declaration
     * order. So the d_2 setup call, a(context, null), runs before Downloader.init.
     */
    init {
        Downloader.init(g(context))
    }

    private fun buildNotificationConfig(): JSONObject {
        return JSONObject().put("enable_notification_ui", 2)
    }

    /**
     * Copies every DownloadParams field into the f_2 chain and attaches this instance's single
     * downloadEventListener, so every task started here reports through the same listener field.
     */
    private fun buildDownloadRequest(downloadParams: DownloadParams): f_2 {
        return f_2(context, downloadParams.url)
            .a(downloadParams.notificationTitle)
            .b(downloadParams.fileName)
            .c(downloadParams.savePath)
            .i(downloadParams.iconUrl)
            .g(downloadParams.md5)
            .a(downloadParams.showNotification)
            .d(downloadParams.needWifi)
            .a(buildNotificationConfig())
            .a(downloadEventListener)
            .b(false)
            .a(object : ah {
                // All three ah hooks return true for every task; b also raises onDownloadConfirm
                // on the current callback.
                override fun a(info: DownloadInfo?): Boolean {
                    return true
                }

                override fun b(info: DownloadInfo?): Boolean {
                    listener?.onDownloadConfirm()
                    return true
                }

                override fun c(info: DownloadInfo?) = true
            })
    }


    override fun startDownload(
        callback: DownloadCallback?,
        downloadParams: DownloadParams
    ): Boolean {
        val downloadRequest = buildDownloadRequest(downloadParams)

        val downloadId = downloadManager.a(downloadRequest)
        taskId = downloadId
        // Only an id of 0 counts as a failed start
        return if (downloadId != null && downloadId == 0) {
            false
        } else {
            // The callback is stored only after submission, so a failed start leaves the previous
            // callback in place.
            listener = callback
            true
        }
    }

    override fun getTargetFile(upgradeInfo: VersionInfo): File? {
        val downloadInfo = findDownloadInfo(upgradeInfo)
        return if (downloadInfo != null) {
            File(downloadInfo.targetFilePath)
        } else {
            null
        }
    }


    override fun isDownloadComplete(upgradeInfo: VersionInfo): Boolean {
        val downloadInfo = findDownloadInfo(upgradeInfo)
        return if (downloadInfo != null) {
            val status = downloadInfo.status
            // The download counts as complete when either f.f or f.b accepts the status; a missing
            // record gives false.
            f.f(status) || f.b(status)
        } else {
            false
        }
    }

    /**
     * Returns null without querying when downloadUrl is null. Otherwise the task is looked up by
     * that URL and the primary upgrade file's path, not by DownloadParams.savePath.
     */
    private fun findDownloadInfo(upgradeInfo: VersionInfo): DownloadInfo? {
        return upgradeInfo.downloadUrl?.let { downloadUrl ->
            Downloader.getInstance(context)
                .getDownloadInfo(downloadUrl, UpgradeFiles.getUpgradeFile(context).path)
        }
    }

}
