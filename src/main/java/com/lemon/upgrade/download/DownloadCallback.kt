/*
 * Receives AppDownloader's lifecycle events, including onDownloadConfirm raised from its ah hook.
 */
package com.lemon.upgrade.download

interface DownloadCallback {
    fun onStart()
    fun onProgress(progress: Int)
    fun onFailed(exception: Exception?)
    fun onNetworkUnavailable()
    fun onSuccess()
    fun onCancel()
    fun onPause()

    fun onDownloadConfirm()
}
