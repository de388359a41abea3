package com.bytedance.heycan.init.biz.lynx

import com.bytedance.heycan.delegate.DownloaderDelegate
import com.bytedance.heycan.lynx.api.LynxWebCallback
import com.bytedance.heycan.util.thread.MainThreadUtils
import com.lm.components.downloader.DownloadCallback
import com.ss.android.socialbase.downloader.model.DownloadInfo

class ResourceDownloader: LynxWebCallback {
    private val delegate: DownloaderDelegate
        get() = DownloaderDelegate

    /**
     * These maps hold a resource's url and save path from load until failure, the delayed pause
     * handler, or loadUrl, so that loadUrl can cancel the download and remove its temp file.
     */
    val urlByResId = mutableMapOf<String, String>()
    val savePathByResId = mutableMapOf<String, String>()

    override fun loadUrl(resId: String) {
        delegate.cancelDownload(urlByResId[resId] ?: "", savePathByResId[resId] ?: "", true)
        // Entries are removed after the cancel, so a second loadUrl for the same id finds no url
        // or path.
        urlByResId.remove(resId)
        savePathByResId.remove(resId)
    }

    override fun load(
        resId: String,
        url: String,
        savePath: String,
        fileName: String,
        downloaderListener: LynxWebCallback.Listener?
    ) {
        urlByResId[resId] = url
        savePathByResId[resId] = savePath
        delegate.downloadFile(url, savePath, fileName, null, true, mutableMapOf(), object :
            DownloadCallback {
            override fun onDownloadFailed(info: DownloadInfo?, e: Exception?) {
                downloaderListener?.onFailed(e?.message ?: "")
                urlByResId.remove(resId)
                savePathByResId.remove(resId)
            }

            override fun onDownloadProgress(info: DownloadInfo?) {
                downloaderListener?.onProgress(info?.downloadProcess ?: 0)
            }

            override fun onDownloadSucceeded(info: DownloadInfo?) {
                // Entries are removed inside the 100 ms post, so a loadUrl made before then still
                // finds them.
                MainThreadUtils.postDelayedOnMainThread(100) {
                    downloaderListener?.onLoaded(info?.targetFilePath ?: "")
                    urlByResId.remove(resId)
                    savePathByResId.remove(resId)
                }
            }
        })
    }
}
