/*
 * Null-safe emptiness check: false for null or "", true otherwise, so whitespace-only strings
 * count as not empty.
 */
package com.bytedance.ies.xelement

object StringUtils {
    @JvmStatic
    fun isNotEmpty(string: String?): Boolean {
        return string != null && string.isNotEmpty()
    }
}
