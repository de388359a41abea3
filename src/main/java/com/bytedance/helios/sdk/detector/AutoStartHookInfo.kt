/*
 * Lists the two Service entry points that AutoStartDetector registers, with each name aligned to
 * its id by index.
 */
package com.bytedance.helios.sdk.detector

object AutoStartHookInfo: HookInfo {
    override val shortName: String = "as"

    override val name: String = "AutoStart"

    override val apiIds: IntArray = intArrayOf(
        102700, 102701
    )

    override val apiNames: Array<String> = arrayOf(
        "Service_onBind", "Service_onStartCommand"
    )
}
