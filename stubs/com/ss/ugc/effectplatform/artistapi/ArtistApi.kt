// Stands in for the artist API's facade: one execution context from the config, through which it
// fetches a category's resources (ResourceListFetcher; with needCache the answer comes from the
// disk cache the last fetch wrote) and downloads effects (EffectDownloader).
package com.ss.ugc.effectplatform.artistapi

import com.ss.ugc.effectplatform.ExecutionContext
import com.ss.ugc.effectplatform.artistapi.listener.DownloadListener
import com.ss.ugc.effectplatform.artistapi.model.ArtistEffectModel
import com.ss.ugc.effectplatform.artistapi.model.GetResourcesInfoResponse
import com.ss.ugc.effectplatform.artistapi.repository.EffectDownloader
import com.ss.ugc.effectplatform.artistapi.repository.ResourceListFetcher
import com.ss.ugc.effectplatform.callback.ResultCallback

class ArtistApi(config: ArtistApiConfig) {
    private val context = ExecutionContext(config.networkClient, config.jsonConverter)
    private val fetcher = ResourceListFetcher(context, config)
    private val downloader = EffectDownloader(context, config)

    fun fetchResourcesByCategory(
        appId: Int?,
        categoryId: Int,
        offset: Int,
        count: Int,
        needCache: Boolean = false,
        listener: ResultCallback<GetResourcesInfoResponse>?
    ) = fetcher.fetchResources(appId, categoryId, offset, count, needCache, null, null, null, listener)

    fun downloadEffect(effect: ArtistEffectModel, listener: DownloadListener) = downloader.download(effect, listener)

    fun isDownloaded(effect: ArtistEffectModel): Boolean = downloader.isDownloaded(effect)
}
