/*
 * Wraps the user's favorite list page as data; getResponseData returns that field unchanged,
 * possibly null.
 */
package com.ss.ugc.effectplatform.artistapi.model

/**
 * UserFavoriteListResponse
 *
 */
class UserFavoriteListResponse : BaseArtistApiResponse<UserFavoriteListModel>() {
    var data: UserFavoriteListModel? = null
    override fun getResponseData(): UserFavoriteListModel? {
        return data;
    }

}
