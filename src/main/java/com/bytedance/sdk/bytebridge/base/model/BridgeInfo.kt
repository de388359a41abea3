package com.bytedance.sdk.bytebridge.base.model

/**
 * Pairs the subscriber with its method info; equality compares both.
 */
data class BridgeInfo(val subscriber: Any, val bridgeMethodInfo: BridgeMethodInfo)
