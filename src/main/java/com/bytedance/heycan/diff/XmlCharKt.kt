package com.bytedance.heycan.diff

/**
 * True only for a char that is not NUL, tab, LF or CR and lies outside every listed range.
 */
fun Char.isInvalidXmlChar(): Boolean {
    val code = toInt()
    return this != 0.toChar() && this != '\t' &&
        this != '\n' && this != '\r' &&
        (' ' > this || this > '\uD7FF') &&
        ('\uE000' > this || this > '\uFFFD') &&
        (0x10000 > code || code > 0x10FFFF)
}
