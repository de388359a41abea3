/*
 * Measures a string as its GB18030 byte count, with one byte per ASCII character and two per
 * common Chinese character, so "a中" gives 3.
 */
package com.bytedance.heycan.diff

import java.nio.charset.Charset

fun String.lengthInChinese(): Int {
    return this.run {
        val charset = Charset.forName("GB18030")
        this.toByteArray(charset).size
    }
}

fun String.getGb18030Length(): Int = lengthInChinese()

@JvmName("gb18030LengthOf")
fun getGb18030Length(text: String): Int = text.lengthInChinese()
