/*
 * Recipe payload: a video, a material count and the list of material effects.
 */
package com.ss.ugc.effectplatform.artistapi.model

class RecipeModel {
    var video: VideoModel? = null
    var material_count: Int? = null
    var materials: MutableList<ArtistEffectModel>? = null
}
