/*
 * Caches lists of strategy strings for one source in a 1000-entry LRU, keyed by the MD5 of a key
 * string. Two stores back it: one named after the source holds each list joined with ", ", and one
 * named source + "_data" holds the original key string. putRules writes memory and both stores on
 * TaskRunner, and getRules reads memory, falling back to the first store when
 * Ruler.isDefaultEnabled is set. loadCache refills memory from the first store, while migrateData
 * instead feeds each saved key string back through RuleJsonParser and RuleBuilder.
 */
package com.bytedance.cache.rules

import com.bytedance.common.utility.DigestUtils
import com.bytedance.rule.strategy.RuleBuilder
import com.bytedance.rule.strategy.utils.RuleJsonParser
import com.bytedance.rule.service.TaskRunner
import com.bytedance.rule.Ruler

class SourceRuleCache(private val source: String) {

    // Evicted entries are also dropped from the persisted stores
    private val cache = EvictionLruCache<String, List<String>>(1000).apply {
        setListener(object : EvictionLruCache.EvictionListener<String, List<String>> {
            override fun onEntryEvicted(key: String, value: List<String>) {
                Ruler.ruleSource?.createStorage(source)?.remove(key)
                Ruler.ruleSource?.createStorage("${source}_data")?.remove(key)
            }
        })
    }

    fun loadCache() {
        Ruler.ruleSource?.createStorage(source)?.getAll()?.forEach { (k, v) ->
            runCatching {
                v?.let { value ->
                    runCatching {
                        // Splitting on ", " undoes joinToString from putRules; an empty stored
                        // string becomes an empty list rather than a list holding "".
                        cache.put(k, value.toString().takeIf(String::isNotEmpty)?.split(", ")
                            ?: mutableListOf())
                    }
                }
            }
        }
    }

    fun getRules(keyStr: String): List<String>? {
        return runCatching {
            val key = DigestUtils.md5Hex(keyStr).trim()
            var value = cache.get(key)
            if (value == null && Ruler.isDefaultEnabled) {
                Ruler.ruleSource?.createStorage(source)?.getString(key)?.let {
                    // The value read from storage is not put into the LRU, so later misses for
                    // this key read storage again.
                    value = it.takeIf(String::isNotEmpty)?.split(", ") ?: mutableListOf()
                }
            }
            value
        }.getOrNull()
    }

    fun putRules(keyStr: String, strategyList: List<String>) {
        // The LRU is updated only when the posted task runs, so a getRules right after putRules
        // may still miss.
        TaskRunner.post(runnable = {
            val key = DigestUtils.md5Hex(keyStr).trim()
            cache.put(key, strategyList)

            // The "_data" store keeps the original key string for each hashed key
            runCatching {
                Ruler.ruleSource?.createStorage(source)?.putString(key, strategyList.joinToString())
                Ruler.ruleSource?.createStorage("${source}_data")?.putString(key, keyStr)
            }
        },delayMills = 0)
    }

    fun clearCache() {
        cache.clearAll()
    }

    fun migrateData() {
        Ruler.ruleSource?.createStorage("${source}_data")?.getAll()?.forEach { (_, v) ->
            runCatching {
                v?.let { value ->
                    runCatching {
                        RuleJsonParser.parseMap(value.toString())?.let { rawRule ->
                            RuleBuilder.build(source, rawRule, true)
                        }
                    }
                }
            }
        }
    }
}
