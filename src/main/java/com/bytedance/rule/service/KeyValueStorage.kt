/*
 * String store by key; getAll returns every entry, or null.
 */
package com.bytedance.rule.service

interface KeyValueStorage {
    fun putString(key: String, value: String)
    fun getAll(): Map<String, *>?
    fun getString(key: String): String?
    fun remove(key: String)
}
