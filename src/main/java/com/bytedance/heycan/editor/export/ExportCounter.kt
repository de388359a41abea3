/*
 * Process-wide mutable count; isZero is true only when count equals 0.
 */
package com.bytedance.heycan.editor.export

object ExportCounter {
    var count = 0
        set(value) {
            field = value
        }

    fun isZero(): Boolean {
        return count == 0
    }
}
