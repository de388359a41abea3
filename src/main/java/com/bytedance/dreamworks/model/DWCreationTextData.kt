/*
 * Holds one text element's content, style, layout, effect, karaoke and extra style settings in a
 * data class, and every property has a default, so an instance can be built with no arguments and
 * varied through copy.
 */
package com.bytedance.dreamworks.model

import android.util.SizeF

/**
 * Only formId, formName, templateId, templateName, effectFontList and the last five style fields
 * are var; every other field changes only through copy, which shares its arrays and list with the
 * source. The generated equals and hashCode compare the FloatArray and Array colours by reference
 * and the List colour by content, so equal colour values held in separate arrays make two
 * instances unequal.
 */
data class DWCreationTextData(
    val version: Int = 1,
    val text: String =  "",
    val default_text: String = "双击修改文案",
    var formId: String = "",
    var formName: String = "",
    var templateId: String = "",
    var templateName: String = "",
    val scale: SizeF = SizeF(2.0f, 2.0f),
    val fontSize: Int = 12,

    // style
    val typeSettingKind: Int = 0,  //排版方式
    val alignType: Int = 0,
    val shadowDistance: Float = 0.0f,
    val shadowAngle: Int = 0,

    val textColorRGBA: FloatArray = floatArrayOf(1f, 0f, 0f, 1f),
    val background: Boolean = true,

    val fontResourceCode: String = "",
    val styleFontResourceCode: String = "",

    val backgroundColorRGBA: FloatArray = floatArrayOf(1f, 1f, 1f, 1f),
    val shadow: Boolean = true,
    val shadowColorRGBA: FloatArray = floatArrayOf(0f, 1f, 0f, 1f),
    val shadowSmoothing: Float = 0.1f,
    val shadowOffsetX: Float = 0.02f,
    val shadowOffsetY: Float = 0.02f,
    val outline: Boolean = true,
    val outlineWidth: Float = 0.1f,
    val outlineColorRGBA: FloatArray = floatArrayOf(0f, 0f, 1f, 1f),

    // layout
    val lineGap: Float = 0.0f,
    val charSpacing: Float = 0.0f,
    val innerPadding: Float = 0.0f,
    val lineMaxWidth: Float = -1f,
    val fontPath: String = "",
    val fallbackFontPath: String = "",

    // effect
    var effectFontList: ArrayList<EffectInfo> = arrayListOf(),
    val effectPath: String = "",
    val useEffectDefaultColor: Boolean = false,
    val shapePath: String = "",
    val shapeFlipX: Boolean = false,
    val shapeFlipY: Boolean = false,

    // Ktv
    val ktvColorRGBA: Array<Float> = arrayOf(0f, 0f, 1f, 1f),
    val ktvOutlineColorRGBA: Array<Float> = arrayOf(0f, 0f, 1f, 1f),
    val ktvShadowColorRGBA: List<Float> = listOf(0f, 0f, 1f, 1f),

    // 其他样式
    var boldWidth: Float = 0.0f,
    var italicDegree: Int = 0,
    var underline: Boolean = false,
    var underlineWidth: Float = 0.04f,
    var underlineOffset: Float = 0.15f,
)
