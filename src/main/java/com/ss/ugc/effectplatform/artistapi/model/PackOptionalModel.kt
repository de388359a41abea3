/*
 * Optional pack flag saying whether favorite info is needed; it is null by default.
 */
package com.ss.ugc.effectplatform.artistapi.model

/**
 * Pack Optional Model
 *
 */
class PackOptionalModel(needFavoriteInfo: Boolean? = null) {
    var needFavoriteInfo: Boolean? = needFavoriteInfo
}
