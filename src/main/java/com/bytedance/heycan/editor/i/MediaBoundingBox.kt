/*
 * Mutable holder for a media item's points, center, scale, translation, rotation and size, all
 * defaulting to zero. toString prints only the four points, width and height.
 */
package com.bytedance.heycan.editor.i

import android.graphics.PointF

class MediaBoundingBox(
    val lu: PointF = PointF(),
    val ld: PointF = PointF(),
    val ru: PointF = PointF(),
    val rd: PointF = PointF(),
    val center: PointF = PointF(),
    val scale: PointF = PointF(),
    val translate: PointF = PointF(),
    var rotation: Float = 0f,
    var width: Float = 0f,
    var height: Float = 0f
) {
    override fun toString(): String {
        return "MediaBoundingBox(lu=$lu, ld=$ld, ru=$ru, rd=$rd, width=$width, height=$height)"
    }
}
