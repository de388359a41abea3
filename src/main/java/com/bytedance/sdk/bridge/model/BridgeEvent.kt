package com.bytedance.sdk.bridge.model

/**
 * The outcome of one bridge call, as a BridgeCallback receives it.
 */
class BridgeEvent
