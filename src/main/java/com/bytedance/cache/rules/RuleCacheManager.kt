/*
 * Hands out one SourceRuleCache per source. On each rules update, it compares an MD5 of the rules
 * text with the stored one to decide whether to reload the cache or rebuild it.
 */
package com.bytedance.cache.rules

import com.bytedance.common.utility.DigestUtils
import com.bytedance.rule.Ruler

object RuleCacheManager {

    private var instances = hashMapOf<String, SourceRuleCache>()
    private var rulesStore = Ruler.ruleSource?.createStorage("source_rules_v416")

    fun getRuleCache(source: String): SourceRuleCache {
        // The cache is created outside the lock; if two callers race, the first to insert wins and
        // both get that instance.
        return synchronized(this) { instances[source] } ?: SourceRuleCache(source).let { created ->
            synchronized(this) {
                instances[source] ?: created.also { instances[source] = it }
            }
        }
    }

    fun updateRules(key: String, rules: String) {
        val md5 = DigestUtils.md5Hex(rules)
        // Same rules as last time: reuse the persisted cache, otherwise rebuild it
        if (rulesStore?.getString(key) == md5) {
            getRuleCache(key).loadCache()
        } else {
            getRuleCache(key).clearCache()
            getRuleCache(key).migrateData()
            rulesStore?.putString(key, md5)
        }
    }
}
