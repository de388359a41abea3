/*
 * Pairs a subscriber object with the metadata of one bridge method.
 */
package com.bytedance.sdk.bytebridge.base.model

import com.bytedance.sdk.bridge.BridgeMethodInfo

data class BridgeInfo(val subscriber: Any, val bridgeMethodInfo: BridgeMethodInfo)
