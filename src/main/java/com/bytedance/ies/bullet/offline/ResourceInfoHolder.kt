/*
 * Pairs a replaceable ResourceInfo with its fixed ResourceConfig and a loaded flag that starts
 * false.
 */
package com.bytedance.ies.bullet.offline

import com.bytedance.ies.bullet.service.base.ResourceInfo
import com.bytedance.ies.bullet.service.base.resourceloader.config.ResourceConfig

class ResourceInfoHolder(var info: ResourceInfo, val config: ResourceConfig) {
    var loaded: Boolean = false
}
