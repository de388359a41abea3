package com.bytedance.helios.sdk.detector

/**
 * The hooks of one detector: apiIds, apiNames and apiTypes are parallel (a type per id; all 0
 * when a table gives none).
 */
interface HookInfo {
    val shortName: String
    val name: String
    val apiIds: IntArray
    val apiNames: Array<String>

    val apiTypes: IntArray
        get() = IntArray(apiIds.size)
}
