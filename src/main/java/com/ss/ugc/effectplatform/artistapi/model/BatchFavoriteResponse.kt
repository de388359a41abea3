/*
 * Response wrapper whose getResponseData returns the data field, null when the body had none.
 */
package com.ss.ugc.effectplatform.artistapi.model

class BatchFavoriteResponse : BaseArtistApiResponse<BatchFavoriteModel>() {
    var data : BatchFavoriteModel? = null

    override fun getResponseData(): BatchFavoriteModel? {
        return data
    }
}
