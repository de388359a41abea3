/*
 * Downloads an ArtistEffectModel unless its file is already recorded in the store. download asks
 * isDownloaded first; on a hit the listener's onSuccess runs synchronously inside download,
 * otherwise an EffectDownloadTask is offered to the pipeline and DownloadCallback relays the
 * task's events to the listener, adding the effect to each.
 */
package com.ss.ugc.effectplatform.artistapi.repository

import com.ss.ugc.effectplatform.ExecutionContext
import com.ss.ugc.effectplatform.artistapi.ArtistApiConfig
import com.ss.ugc.effectplatform.artistapi.listener.DownloadListener
import com.ss.ugc.effectplatform.artistapi.util.EffectPathHelper
import com.ss.ugc.effectplatform.artistapi.model.ArtistEffectModel
import com.ss.ugc.effectplatform.artistapi.task.EffectDownloadTask
import com.ss.ugc.effectplatform.model.EffectException
import com.ss.ugc.effectplatform.task.pipeline.TaskListener

class EffectDownloader(private val execContext: ExecutionContext, private val config: ArtistApiConfig) {
    fun download(effect: ArtistEffectModel, listener: DownloadListener) {
        if (isDownloaded(effect)) {
            listener.onSuccess(effect);
        } else {
            val task = EffectDownloadTask(execContext, config, effect, DownloadCallback(listener, effect))
            execContext.pipeline.offer(task, execContext.requestManager)
        }
    }

    fun isDownloaded(effect: ArtistEffectModel): Boolean {
        // Make sure the effect has a local path before looking it up in the store
        if (effect.filePath.isBlank()) {
            // Assigning here mutates the effect, so the path under config.getResDir() stays on it
            // after the check returns.
            EffectPathHelper.assignFilePath(config.getResDir(), effect)
        }
        return execContext.store.find3rdDownload(effect.filePath)
    }

    /**
     * Adapts the task's TaskListener events, which carry no effect, to the DownloadListener,
     * wrapping any error in EffectException.
     */
    class DownloadCallback(private val listener: DownloadListener, private val effect: ArtistEffectModel) :
        TaskListener {
        override fun onError(e: Exception) {
            listener.onFail(effect, EffectException(e))
        }

        override fun onSuccess() {
            listener.onSuccess(effect)
        }

        override fun onProgress(progress: Int, total: Long) {
            listener.onProgress(effect, progress, total)
        }

    }
}
