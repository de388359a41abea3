/*
 * Rejects paths ending in ".avi" or ".AVI"; other casings pass.
 */
package com.bytedance.heycan.codec.filter

object AviPathFilter {

    fun acceptsPath(path: String): Boolean {
        return !path.endsWith(".avi") && !path.endsWith(".AVI")
    }
}
