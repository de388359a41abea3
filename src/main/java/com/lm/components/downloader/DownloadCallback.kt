package com.lm.components.downloader

import com.ss.android.socialbase.downloader.model.DownloadInfo

/**
 * As the callers read it: onDownloadProgress comes with each chunk received (the progress, in
 * downloadProcess), onDownloadSucceeded once the whole file is at its target path.
 */
interface DownloadCallback {

    fun onDownloadProgress(downloadInfo: DownloadInfo?)

    fun onDownloadSucceeded(downloadInfo: DownloadInfo?)

    /**
     * e is nullable, so a failure can arrive without an exception.
     */
    fun onDownloadFailed(downloadInfo: DownloadInfo?, e: Exception?)
}
