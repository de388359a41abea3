/*
 * Sticker package frame width and height plus a size, each possibly null.
 */
package com.ss.ugc.effectplatform.artistapi.model

class StickerPackageModel {
    var width_per_frame: Int? = null
    var height_per_frame: Int? = null
    var size: Int? = null
}
