/*
 * Plain string snapshot of a container's environment and props, empty by default.
 */
package com.lm.components.lynx.debug

data class LynxDebugData(
    val cardEnv: String = "",
    val queryProps: String = "",
    val globalProps: String = ""
)
