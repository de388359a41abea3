/*
 * Search result page: the effects found, has_more and next_offset fields, and a search id and a
 * request id.
 */
package com.ss.ugc.effectplatform.artistapi.model

class SearchEffectModel {
    var search_id: String? = null
    var is_search_result: Boolean? = null
    var effect_item_list: MutableList<ArtistEffectModel>? = null
    var has_more: Boolean? = null
    var next_offset: Int? = null
    var request_id: String? = null
}
