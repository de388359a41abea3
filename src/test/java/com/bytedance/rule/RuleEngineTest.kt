/*
 * Tests the rule engine and the strategy and rule-cache layers on in-memory storage. setUp
 * initialises Ruler with a RuleCacheStrategy whose storages are HashMaps kept in `stores` by
 * source name, so a test can look at what was persisted. The first test covers evaluation order,
 * getters, params, child rules and short-circuiting. The second covers merging providers by
 * priority and persisting rules per source.
 */
package com.bytedance.rule

import com.bytedance.cache.provider.StrategyProvider
import com.bytedance.cache.rules.SourceRuleCache
import com.bytedance.rule.engine.RuleEngine
import com.bytedance.rule.func.PropertyGetter
import com.bytedance.rule.model.RuleModel
import com.bytedance.rule.service.KeyValueStorage
import com.bytedance.rule.service.RuleCacheStrategy
import com.bytedance.rule.service.TaskRunner
import com.bytedance.rule.strategy.StrategyManager
import com.bytedance.rule.strategy.update.StrategyUpdater
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RuleEngineTest {

    /**
     * Maps a storage name to its key-value map. getOrPut means every storage created for the same
     * name shares one map, so a fresh cache sees earlier writes.
     */
    private val stores = HashMap<String, HashMap<String, String>>()

    @Before
    fun setUp() {
        val ruleSource = object : RuleCacheStrategy {
            override fun createStorage(source: String): KeyValueStorage {
                val map = stores.getOrPut(source) { HashMap() }
                return object : KeyValueStorage {
                    override fun putString(key: String, value: String) { map[key] = value }
                    /**
                     * Returns a copy, so callers iterating it are not affected by later puts or
                     * removes.
                     */
                    override fun getAll(): Map<String, *> = HashMap(map)
                    override fun getString(key: String): String? = map[key]
                    override fun remove(key: String) { map.remove(key) }
                }
            }
        }
        Ruler.init(RulerConfig {
            enabled = true
            this.ruleSource = ruleSource
        })
    }

    @Test
    fun evaluatesRulesInOrderWithGettersParamsAndShortCircuit() {
        var status = "background"
        // The getter reads `status` on every call, so changing the variable changes later
        // evaluations.
        Ruler.registerGetter(PropertyGetter("app_status", String::class.java) { status })
        val rules = mutableListOf(
            RuleModel("foreground", "app_status == 'foreground'", "allow"),
            RuleModel("background", "app_status == 'background' && count > 3", "deny",
                children = listOf(RuleModel("late", "count > 10", "deny_late"))),
            RuleModel("any", "true", "fallback")
        )

        // Short-circuit on with count 5. "foreground" fails because the status is background.
        // "background" matches since 5 > 3. Its child "late" fails since 5 <= 10, so "deny" is
        // kept and evaluation stops before "any". The getter's value is returned in params.
        val first = RuleEngine.evaluate(rules, true, mapOf("count" to 5))
        assertEquals(0, first.code)
        assertEquals(listOf("deny"), first.results.map { it.conf })
        assertEquals("background", first.params!!["app_status"])

        // Short-circuit off with count 11. "background" matches and so does its child "late" (11 >
        // 10). The child's "deny_late" is reported in place of the parent's "deny", and evaluation
        // goes on to "any".
        val late = RuleEngine.evaluate(rules, false, mapOf("count" to 11))
        assertEquals(listOf("deny_late", "fallback"), late.results.map { it.conf })

        status = "foreground"
        // The first rule now matches, and short-circuiting stops evaluation there.
        assertEquals(listOf("allow"), RuleEngine.evaluate(rules, true, mapOf("count" to 5)).results.map { it.conf })
        // a rule with no expression or a broken one matches nothing
        val none = RuleEngine.evaluate(mutableListOf(RuleModel("empty", ""), RuleModel("bad", "count >")), true, mapOf("count" to 1))
        // An empty or unparsable expression makes its rule not match. The overall code is still 0.
        assertEquals(0, none.code)
        assertTrue(none.results.isEmpty())
    }

    @Test
    fun providersMergeByPriorityAndRulesPersistPerSource() {
        fun provider(priority: Int, key: String, value: String) = object : StrategyProvider {
            override fun getPriority() = priority
            override fun getStrategy() = JsonObject().apply { addProperty(key, value); addProperty("p$priority", true) }
        }
        // Priority 21 and priority 20 both set "mode". The merged value is "settings" from 21, and
        // "p20" is still present, so keys found only in the lower-priority provider are kept.
        StrategyManager.addProvider(provider(21, "mode", "settings"))
        StrategyManager.addProvider(provider(20, "mode", "local"))
        StrategyManager.refresh()
        assertEquals("settings", StrategyUpdater.strategies["mode"].asString)
        assertTrue(StrategyUpdater.strategies.has("p20"))

        SourceRuleCache("camera").putRules("{\"title\":\"r\"}", listOf("deny", "log"))
        val done = CountDownLatch(1)
        // The persisting write is expected to have run by the time this later-posted task runs.
        // The latch waits up to 5 s for it.
        TaskRunner.post { done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        // a fresh cache of the same source reads what the first one persisted
        assertEquals(listOf("deny", "log"), SourceRuleCache("camera").getRules("{\"title\":\"r\"}"))
        // Rules for source "camera" are stored under the storage name "camera_data". Its only
        // value is the rule key JSON.
        assertEquals("{\"title\":\"r\"}", stores["camera_data"]!!.values.single())
    }
}
