/*
 * Wraps a category info response; getResponseData returns the data field as is, possibly null.
 */
package com.ss.ugc.effectplatform.artistapi.model

class GetCategoryInfoResponse : BaseArtistApiResponse<CategoryInfoModel>() {
    var data: CategoryInfoModel? = null
    override fun getResponseData(): CategoryInfoModel? {
        return data
    }
}
