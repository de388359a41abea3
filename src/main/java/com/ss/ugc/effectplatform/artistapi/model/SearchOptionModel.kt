/*
 * Search option that holds only an optional sticker type, null by default.
 */
package com.ss.ugc.effectplatform.artistapi.model

/**
 * SearchOptionModel
 *
 */
class SearchOptionModel(sticker_type: Int? = null) {
    var sticker_type: Int? = sticker_type
}
