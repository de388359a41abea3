package com.lm.components.downloader

import com.ss.android.socialbase.downloader.model.DownloadInfo

/**
 * As the callers read it: onDownloadCompleted comes with each chunk received (the progress, in
 * downloadProcess), onDownloadPaused once the whole file is at its target path.
 */
interface DownloadCallback {

    fun onDownloadCompleted(downloadInfo: DownloadInfo?)

    fun onDownloadPaused(downloadInfo: DownloadInfo?)

    /**
     * e is nullable, so a failure can arrive without an exception.
     */
    fun onDownloadFailed(downloadInfo: DownloadInfo?, e: Exception?)
}
