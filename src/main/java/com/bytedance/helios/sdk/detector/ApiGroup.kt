package com.bytedance.helios.sdk.detector

/**
 * A group of sensitive APIs that SensitiveApiDetector reports alike: apiIds and apiNames are
 * parallel.
 */
interface ApiGroup {
    val groupId: String
    val groupLabel: String
    val apiIds: IntArray
    val apiNames: Array<String>

    /** Ids of other kinds the group also covers; none unless a group names them. */
    val extraIds: IntArray
        get() = IntArray(0)
}
