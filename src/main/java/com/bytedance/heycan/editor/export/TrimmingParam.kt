/*
 * Start and end bounds of a trim range, stored as Longs.
 */
package com.bytedance.heycan.editor.export

data class TrimmingParam(
    val start: Long,
    val end: Long
) {
    /**
     * Example: start 200, end 1500 gives 1300; end below start gives a negative result.
     */
    fun duration(): Long {
        return end - start
    }
}
