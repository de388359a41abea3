/*
 * Video payload with original and transcoded variants, a size type and a duration.
 */
package com.ss.ugc.effectplatform.artistapi.model

class VideoModel {
    var origin_video: VideoInfo? = null
    var transcoded_video: VideoInfo? = null
    var video_size_type: Int? = null
    var duration: Int? = null
}
