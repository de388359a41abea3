/*
 * Wraps suggested words in data; getResponseData returns that field, possibly null.
 */
package com.ss.ugc.effectplatform.artistapi.model

class GetSuggestWordsResponse : BaseArtistApiResponse<SuggestWordsModel>() {
    var data: SuggestWordsModel? = null
    override fun getResponseData(): SuggestWordsModel? {
        return data
    }
}
