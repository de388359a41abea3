/*
 * Carries favorite info in data, which getResponseData exposes to the generic base response, or
 * null when it is missing.
 */
package com.ss.ugc.effectplatform.artistapi.model

/**
 * FavoriteInfoResponse
 *
 */
class GetFavoriteInfoResponse : BaseArtistApiResponse<GetFavoriteInfoModel>() {
    var data: GetFavoriteInfoModel? = null
    override fun getResponseData(): GetFavoriteInfoModel? {
        return data
    }
}
