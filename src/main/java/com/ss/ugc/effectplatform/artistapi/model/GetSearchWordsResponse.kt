/*
 * Carries the search-word payload in data, which getResponseData returns as is, possibly null.
 */
package com.ss.ugc.effectplatform.artistapi.model

class GetSearchWordsResponse : BaseArtistApiResponse<GetSearchWordsModel>() {
    var data: GetSearchWordsModel? = null
    override fun getResponseData(): GetSearchWordsModel? {
        return data
    }
}
