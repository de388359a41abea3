package com.bytedance.sdk.bridge.model

import androidx.lifecycle.Lifecycle
import com.bytedance.sdk.bridge.BridgeMethodInfo

/**
 * @param subscriber 订阅者，也就是@BridgSubscribe注解所在的对象
 */
class BridgeSubscriber(val subscriber: Any,
                       val birdgeMethodinfo: BridgeMethodInfo,
                       var enable: Boolean = true,
                       val lifecycle: Lifecycle? = null)
