/*
 * Carries one crop: square side, two corner fractions of the image, and the image's file path.
 */
package com.bytedance.heycan.account.edit.avatar

data class AvatarCropData(
    val height: Int = 0,
    val width: Int = 0,
    val translateLUX: Float = 0f,
    val translateLUY: Float = 0f,
    val translateRDX: Float = 0f,
    val translateRDY: Float = 0f,
    val path: String = ""
)
