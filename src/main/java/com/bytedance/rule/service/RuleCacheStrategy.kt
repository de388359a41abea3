package com.bytedance.rule.service

/**
 * Gives the persisted store of one rule source.
 */
interface RuleCacheStrategy {
    fun createStorage(source: String): KeyValueStorage
}
