/*
 * One page of the user's favorite effects, with has_more and next_offset fields.
 */
package com.ss.ugc.effectplatform.artistapi.model

/**
 * UserFavoriteListModel
 *
 */
class UserFavoriteListModel {
    var effect_item_list: MutableList<ArtistEffectModel>? = null
    var has_more: Boolean? = null
    var next_offset: Int? = null
}
