/*
 * Wraps a resource list page as data; getResponseData returns it unchanged, possibly null.
 */
package com.ss.ugc.effectplatform.artistapi.model

class GetResourcesInfoResponse : BaseArtistApiResponse<RecourseListModel>() {
    var data: RecourseListModel? = null
    override fun getResponseData(): RecourseListModel? {
        return data
    }
}
