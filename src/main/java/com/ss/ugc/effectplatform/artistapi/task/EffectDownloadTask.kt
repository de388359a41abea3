/*
 * Downloads one artist effect by trying each of its URLs in turn through a download-and-verify
 * pipeline, and reports the outcome through runAsync listener calls. buildPipeline chooses the
 * chain from the effect's type. Types outside the listed set go through download and then MD5
 * verification at the effect's path. The listed types are verified as a .zip next to that path and
 * then unzipped into it. The three private chain classes each feed one editor's output into the
 * next.
 */
package com.ss.ugc.effectplatform.artistapi.task

import core.base.chain.IEditor
import com.ss.ugc.effectplatform.ExecutionContext
import com.ss.ugc.effectplatform.network.http.HttpMethod
import com.ss.ugc.effectplatform.network.http.NetRequest
import com.ss.ugc.effectplatform.artistapi.ArtistApiConfig
import com.ss.ugc.effectplatform.artistapi.model.ArtistEffectModel
import com.ss.ugc.effectplatform.task.pipeline.DownloadTask2
import com.ss.ugc.effectplatform.task.pipeline.EffectNetworkDownloader
import com.ss.ugc.effectplatform.task.pipeline.Md5Verifier
import com.ss.ugc.effectplatform.task.pipeline.TaskListener
import com.ss.ugc.effectplatform.task.pipeline.UnzipPipeline

/**
 * The base class receives filePath concatenated with identityID, while downloadKey returns
 * identityID alone.
 */
class EffectDownloadTask(
    private val context: ExecutionContext,
    private val config: ArtistApiConfig,
    private val effect: ArtistEffectModel,
    listener: TaskListener
) : DownloadTask2(effect.filePath + effect.identityID, listener) {
    private val identityId = effect.identityID

    override val downloadKey: String
        get() = identityId

    override fun start(listener: TaskListener) {
        // A blank id is rejected before any pipeline or network work, but the failure still
        // reaches the listener.
        if (effect.identityID.isBlank()) {
            notifyFailure(IllegalArgumentException("Effect id illegal"))
            return
        }

        val editor = buildPipeline(listener)
        if (editor == null) {
            notifyFailure(IllegalArgumentException("Effect_type illegal"))
            return
        }

        // The same editor is reused for every URL, in list order. The first call that returns
        // stops the loop, and a thrown exception only records the error before the next URL is
        // tried.
        var success = false
        var lastError: Exception? = null
        for (url in effect.urlList) {
            val request = NetRequest(url, HttpMethod.GET, useCache = false)
            try {
                editor.process(request)
                success = true
                break
            } catch (e: Exception) {
                lastError = e
            }
        }

        if (success) {
            notifySuccess()
        } else {
            // Only the last URL's error is reported. An empty urlList reaches this point with no
            // error and gets the generic RuntimeException.
            notifyFailure(lastError ?: RuntimeException("DownloadEffectFailed"))
        }
    }

    private fun notifySuccess() {
        runAsync { listener.onSuccess() }
    }

    private fun notifyFailure(ex: Exception) {
        runAsync { listener.onError(ex) }
    }

    private fun buildPipeline(listener: TaskListener): IEditor<NetRequest, String>? {
        // A null common_attr or effect_type falls into the first branch, the same as any type
        // outside the list.
        val effectType = effect.common_attr?.effect_type
        // 类型 1、2、6、7、8、50 以 zip 包下载，校验后再解压
        return if (effectType == null || effectType !in listOf(
                ArtistEffectModel.TYPE_WORD_ART, ArtistEffectModel.TYPE_STICKER, ArtistEffectModel.TYPE_TEXT_TEMPLATE,
                ArtistEffectModel.TYPE_EFFECT, ArtistEffectModel.TYPE_FACE_EFFECT, ArtistEffectModel.TYPE_RECIPE
            )) {
            val networkDownloader = EffectNetworkDownloader(context.getConfig().networkClient)
            // The expected MD5 comes from common_attr and is passed on even when it is null.
            val md5Verifier = Md5Verifier(
                config.getEffectDir(),
                effect.filePath,
                listener,
                effect.common_attr?.md5
            )
            DownloadMd5Chain(networkDownloader, md5Verifier)
        } else {
            val networkDownloader = EffectNetworkDownloader(context.getConfig().networkClient)
            val md5Verifier = Md5Verifier(
                config.getEffectDir(),
                effect.filePath + ".zip",
                listener,
                effect.common_attr?.md5
            )
            // Takes the verifier's String output and extracts into effect.filePath, the path the
            // first branch verifies directly.
            val unzipDeleteEditor = UnzipPipeline(effect.filePath)
            ZipPathChain(
                DownloadUnzipChain(networkDownloader, md5Verifier),
                unzipDeleteEditor
            )
        }
    }

    /**
     * Passes first's output into second. DownloadUnzipChain and DownloadMd5Chain below compose
     * identically, and here they nest as download, verify, then unzip.
     */
    private class ZipPathChain<I, M, O>(
        private val first: IEditor<I, M>,
        private val second: IEditor<M, O>
    ) : IEditor<I, O> {
        override fun process(t: I): O {
            val m = first.process(t)
            return second.process(m)
        }
    }

    private class DownloadUnzipChain<I, M, O>(
        private val first: IEditor<I, M>,
        private val second: IEditor<M, O>
    ) : IEditor<I, O> {
        override fun process(t: I): O {
            val m = first.process(t)
            return second.process(m)
        }
    }

    private class DownloadMd5Chain<I, M, O>(
        private val first: IEditor<I, M>,
        private val second: IEditor<M, O>
    ) : IEditor<I, O> {
        override fun process(t: I): O {
            val m = first.process(t)
            return second.process(m)
        }
    }
}
