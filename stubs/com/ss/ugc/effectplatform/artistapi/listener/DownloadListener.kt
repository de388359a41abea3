// Stands in for the artist API's download listener.
package com.ss.ugc.effectplatform.artistapi.listener

import com.ss.ugc.effectplatform.artistapi.model.ArtistEffectModel
import com.ss.ugc.effectplatform.model.EffectException

interface DownloadListener {
    fun onSuccess(effect: ArtistEffectModel)
    fun onFail(effect: ArtistEffectModel, e: EffectException)
    fun onProgress(effect: ArtistEffectModel, progress: Int, total: Long)
}
