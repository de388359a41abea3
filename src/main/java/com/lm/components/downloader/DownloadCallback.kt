package com.lm.components.downloader

import com.ss.android.socialbase.downloader.model.DownloadInfo

interface DownloadCallback {

    fun onDownloadCompleted(downloadInfo: DownloadInfo?)

    fun onDownloadPaused(downloadInfo: DownloadInfo?)

    /**
     * e is nullable, so a failure can arrive without an exception.
     */
    fun onDownloadFailed(downloadInfo: DownloadInfo?, e: Exception?)
}
