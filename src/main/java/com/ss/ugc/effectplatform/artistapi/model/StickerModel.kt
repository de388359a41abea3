/*
 * Sticker payload: package frame details, cover and thumbnail strings, and type and style codes.
 */
package com.ss.ugc.effectplatform.artistapi.model

class StickerModel {
    var sticker_package: StickerPackageModel? = null
    var preview_cover: String? = null
    var track_thumbnail: String? = null
    var sticker_type: Int? = null
    var sticker_style: Int? = null
}
