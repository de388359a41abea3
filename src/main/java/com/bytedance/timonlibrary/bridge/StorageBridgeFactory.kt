/*
 * Serves the rule engine's cache strategy; each createStorage call returns a new StorageBridge,
 * even for a source already requested.
 */
package com.bytedance.timonlibrary.bridge

import com.bytedance.rule.service.KeyValueStorage
import com.bytedance.rule.service.RuleCacheStrategy

class StorageBridgeFactory : RuleCacheStrategy {

    @Synchronized
    override fun createStorage(source: String): KeyValueStorage {
        return StorageBridge(source)
    }
}
