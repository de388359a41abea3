/*
 * Failure result for bridge calls; code defaults to 0 and message to "fail".
 */
package com.lm.components.lynx.bridge

data class BridgeFail(val code: Int = 0, val msg: String = "fail") :
    BridgeResult() {
}
