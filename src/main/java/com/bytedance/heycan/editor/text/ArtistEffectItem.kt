/*
 * Wraps an ArtistEffectModel as an EditorItem. It reads the id, title and small cover URL from the
 * model's common_attr, using an empty string when any of them is missing, and tracks download
 * state in a SingleLiveEvent. download hands the model to EffectDownloadManager, whose callback
 * sets status to downloaded or failed, while isDownloaded asks that same manager directly. equals
 * and hashCode are both built from the same five derived strings.
 */
package com.bytedance.heycan.editor.text

import com.bytedance.heycan.editor.effect.DownloadStatus2
import com.bytedance.heycan.editor.effect.EditorItem
import com.bytedance.heycan.editor.effect.EffectDownloadManager
import com.bytedance.heycan.ui.event.SingleLiveEvent
import com.ss.ugc.effectplatform.artistapi.model.ArtistEffectModel

/**
 * artist template wrapper
 */
class ArtistEffectItem(private val artistEffectModel: ArtistEffectModel) : EditorItem {

    override val id: String
        get() = artistEffectModel.common_attr?.id ?: ""

    override val title: String
        get() = artistEffectModel.common_attr?.title ?: ""

    override val filePath: String
        get() = artistEffectModel.filePath

    val commonId: String
        get() = artistEffectModel.common_attr?.id ?: ""

    override val coverUrl: String
        get() = artistEffectModel.common_attr?.cover_url?.small ?: ""

    override val status: SingleLiveEvent<DownloadStatus2> = SingleLiveEvent()

    init {
        status.postDispatchValue(DownloadStatus2.STATUS_NOT_DOWNLOAD)
    }


    override fun download(asyncExtract: Boolean) {
        EffectDownloadManager.downloadEffect(artistEffectModel,
                object : EffectDownloadManager.DownloadCallback {
                    override fun onSuccess(item: EditorItem) {
                        status.postDispatchValue(DownloadStatus2.STATUS_DOWNLOADED)
                    }

                    override fun onFail(msg: String) {
                        status.postDispatchValue(DownloadStatus2.STATUS_DOWNLOAD_FAIL)
                    }
                })
        // This is posted after the request is handed over, and the callback later replaces it with
        // the success or failure state.
        status.postDispatchValue(DownloadStatus2.STATUS_DOWNLOADING)
        super.download(asyncExtract)
    }


    override fun isDownloaded(): Boolean {
        return EffectDownloadManager.isDownloaded(artistEffectModel)
    }

    override fun hashCode(): Int {
        // id and commonId read the same field, so their hash codes cancel in the xor and the
        // result depends only on coverUrl, title and filePath.
        return id.hashCode() xor commonId.hashCode() xor coverUrl.hashCode() xor title.hashCode() xor filePath.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (other is ArtistEffectItem) {
            return this.id == other.id
                    && this.commonId == other.commonId
                    && this.coverUrl == other.coverUrl
                    && this.title == other.title
                    && this.filePath == other.filePath
        }
        // Objects of any other type fall back to the inherited equals.
        return super.equals(other)
    }
}
