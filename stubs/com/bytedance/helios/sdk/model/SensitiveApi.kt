// Stands in for the Helios privacy SDK's description of one sensitive API: id, class and method,
// names, the permissions it needs and the privacy kinds it touches.
package com.bytedance.helios.sdk.model

class SensitiveApi(
    val id: Int,
    val className: String = "",
    val methodName: String = "",
    val apiName: String = "",
    val resourceName: String = "",
    val resourceAbbr: String = "",
    val permissions: Array<String> = emptyArray(),
    val type: Int = 0,
    val checkBlock: Boolean = true,
    val locationPrivacy: List<String> = emptyList()
)
