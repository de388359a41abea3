/*
 * Statistics options saying whether favorite counts and usage counts are needed. The constructor
 * requires both arguments, though either may be null.
 */
package com.ss.ugc.effectplatform.artistapi.model

/**
 * StatisticsOptionalModel
 *
 */
class StatisticsOptionalModel {
    var need_favorite_count: Boolean? = null
    var need_usage_count: Boolean? = null

    constructor(need_favorite_count: Boolean?, need_usage_count: Boolean?) {
        this.need_favorite_count = need_favorite_count
        this.need_usage_count = need_usage_count
    }
}
