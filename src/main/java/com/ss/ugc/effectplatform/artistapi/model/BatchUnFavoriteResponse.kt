/*
 * Same shape as the favorite response, returning its BatchUnFavoriteModel data field.
 */
package com.ss.ugc.effectplatform.artistapi.model

class BatchUnFavoriteResponse : BaseArtistApiResponse<BatchUnFavoriteModel>() {
    var data: BatchUnFavoriteModel? = null
    override fun getResponseData(): BatchUnFavoriteModel? = data
}
