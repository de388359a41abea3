package com.bytedance.helios.sdk.detector

/**
 * One hooked API as a detector knows it: its group (id and label), its id and name, and its type
 * (0 when the group gives none; a hook table's apiTypes otherwise).
 */
class ApiConfig(
    val groupId: String,
    val groupLabel: String,
    val id: Int,
    val apiName: String,
    val type: Int = 0
)
