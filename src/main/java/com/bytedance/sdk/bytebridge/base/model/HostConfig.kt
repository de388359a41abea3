/*
 * Holds host settings, all off or unset by default apart from platform; the private constructor
 * leaves Holder as the only creator.
 */
package com.bytedance.sdk.bytebridge.base.model

import com.bytedance.sdk.bytebridge.base.strategy.RuleStrategy

class HostConfig private constructor() {

    class Holder {
        var instance: HostConfig = HostConfig()
    }

    var enableLog: Boolean = false
    var enableCache: Boolean = false
    var strategy: RuleStrategy? = null
    var asyncEnabled: Boolean = false;
    var platform: String? = "nativeapp"
}
