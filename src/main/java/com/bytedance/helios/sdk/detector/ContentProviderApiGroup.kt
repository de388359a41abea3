package com.bytedance.helios.sdk.detector

/**
 * Group "cp" covers content provider reads; SensitiveApiDetector names a call by the permission
 * type of the authority it queries, when that authority is known.
 */
object ContentProviderApiGroup : ApiGroup {
    override val groupId: String = "cp"
    override val groupLabel: String = "ContentProvider"
    override val apiIds: IntArray = intArrayOf(
        240004,
        240015
    )
    override val apiNames: Array<String> = arrayOf(
        "ContentResolver_query",
        "ContentResolver_applyBatch"
    )

    /** Authority of a provider to the permission type its data falls under. */
    val authorityPermissionTypes: Map<String, String> = mapOf(
        "media" to "album",
        "com.android.contacts" to "contact",
        "com.android.calendar" to "calendar"
    )
}
