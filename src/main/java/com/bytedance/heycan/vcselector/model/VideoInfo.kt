/*
 * Mutable video metadata record, keyed by path, with zero defaults.
 */
package com.bytedance.heycan.vcselector.model

data class VideoInfo(
    var path: String,
    var width: Int = 0,
    var height: Int = 0,
    var duration: Int = 0,
    var rotation: Int = 0,
    var cover: String = ""
)
