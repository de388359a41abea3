/*
 * Wraps an artist item response; getResponseData returns the data payload, or null if it is
 * absent.
 */
package com.ss.ugc.effectplatform.artistapi.model

class GetArtistItemResponse : BaseArtistApiResponse<GetArtistItemModel>() {
    var data: GetArtistItemModel? = null
    override fun getResponseData(): GetArtistItemModel? {
        return data
    }
}
