/*
 * Holds data only, read through ApiGroup; extraIds keeps the empty default.
 */
package com.bytedance.helios.sdk.detector

/**
 * Group "sp" covers the clipboard and reflective calls. Ids pair with apiNames by position.
 */
object SupplementaryApiGroup : ApiGroup {
    override val groupId: String = "sp"
    override val groupLabel: String = "Supplementary"
    /**
     * Eleven ids: 101800 to 101809 are clipboard calls, including writes and listener registration
     * as well as reads, and 110000 is Method_invoke, the last name.
     */
    override val apiIds: IntArray = intArrayOf(
        101800,
        101801,
        101802,
        101803,
        101804,
        101805,
        101806,
        101807,
        101808,
        101809,
        110000
    )
    /**
     * Keep names in id order; a name added out of place shifts every later pairing.
     */
    override val apiNames: Array<String> = arrayOf(
        "ClipboardManager_clearPrimaryClip",
        "ClipboardManager_addPrimaryClipChangedListener",
        "ClipboardManager_removePrimaryClipChangedListener",
        "ClipboardManager_getPrimaryClip",
        "ClipboardManager_getText",
        "ClipboardManager_hasPrimaryClip",
        "ClipboardManager_hasText",
        "ClipboardManager_setPrimaryClip",
        "ClipboardManager_setText",
        "ClipboardManager_getPrimaryClipDescription",
        "Method_invoke"
    )
}
