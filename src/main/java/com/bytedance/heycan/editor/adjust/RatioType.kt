/*
 * Pairs each crop ratio with its JSON key and a value such as 4To3 = 1.33.
 */
package com.bytedance.heycan.editor.adjust

enum class RatioType(val key: String, val value: Float) {
    RATIO_FREE("free", 0f),
    RATIO_ORIGIN("origin", -1f),
    RATIO_1_1("1To1", 1f / 1f),
    RATIO_4_3("4To3", 4f / 3f),
    RATIO_16_9("16To9", 16f / 9f),
    RATIO_3_4("3To4", 3f / 4f),
    RATIO_9_16("9To16", 9f / 16f);
}
