/*
 * A key-value store bound to one source: each operation forwards to KevaUtils, passing the source
 * given to the constructor along with the key.
 */
package com.bytedance.timonlibrary.bridge

import com.bytedance.rule.service.KeyValueStorage
import com.bytedance.timonlibrary.core.KevaUtils

class StorageBridge(private val source: String) : KeyValueStorage {
    override fun putString(key: String, value: String) {
        KevaUtils.putString(source, key, value)
    }

    override fun getAll(): Map<String, *>? {
        return KevaUtils.getAll(source)
    }

    override fun getString(key: String): String? {
        return KevaUtils.getString(source, key)
    }

    override fun remove(key: String) {
        KevaUtils.remove(source, key)
    }
}
