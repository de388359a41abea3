/*
 * Attributes shared by an ArtistEffectModel: id and source form its identityID, and item_urls
 * feeds its urlList. Every field, including the nested cover, statistics and review holders, is
 * nullable and defaults to null, so readers must handle absent values.
 */
package com.ss.ugc.effectplatform.artistapi.model

class CommonAttrModel {
    var effect_type: Int? = null
    var source: Int? = null
    var title: String? = null
    var description: String? = null
    var cover_url: CoverUrl? = null
    var item_urls: List<String>? = null
    var md5:String? = null
    var effect_id: String? = null
    var id: String? = null
    var has_favorited: Boolean? = null
    var third_resource_id:Long? = null
    var favorite_time: Long? = null
    var statistics: StatisticsModel? = null
    var status: Int? = null
    var review_info: ReviewInfoModel? = null

    var aspect_ratio: Double? = null

    class CoverUrl {
        var small: String? = null
    }

    class StatisticsModel {
        var favorite_count:Long? = null
        var usage_count: Int? = null
    }

    class ReviewInfoModel {
        var review_status: Int? = null
        var review_code_list: List<Int>? = null
        var extra_reason: String? = null
    }
}
