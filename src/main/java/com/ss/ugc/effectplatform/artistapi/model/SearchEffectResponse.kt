/*
 * Wraps a search result page as data; getResponseData returns it unchanged, possibly null.
 */
package com.ss.ugc.effectplatform.artistapi.model

class SearchEffectResponse : BaseArtistApiResponse<SearchEffectModel>() {
    var data: SearchEffectModel? = null
    override fun getResponseData(): SearchEffectModel? {
        return data
    }
}
