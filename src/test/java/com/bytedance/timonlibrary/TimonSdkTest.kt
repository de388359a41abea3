/*
 * Checks that TimonSdk's init, fed by a stubbed fetcher and a privacy referee closure, turns on
 * the rule engine, loads the strategy sets, exposes the app state to rule expressions and uploads
 * API call statistics. The fetcher answers only two keys and returns null for any other, so every
 * other config the SDK asks for is absent. The referee reads the local `agreed` flag on each
 * evaluation, so the test can change privacy consent after init without calling init again.
 */
package com.bytedance.timonlibrary

import android.app.Activity
import com.bytedance.crash.l.j
import com.bytedance.rule.Ruler
import com.bytedance.rule.engine.RuleEngine
import com.bytedance.rule.model.RuleModel
import com.bytedance.rule.service.TaskRunner
import com.bytedance.rule.strategy.update.StrategyUpdater
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ss.android.common.event.EventLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TimonSdkTest {

    /**
     * Both sample rates are 1, so every app_log and custom_exception event is kept; the two upload
     * assertions at the end rely on that.
     */
    private val timonConfig = JsonParser.parseString(
        """{"rule_engine_config": {"enable_rule_engine": true, "expression_cache_size": 50},
            "data_collect_config": {"app_log": {"enable": true, "sample_rate": {"default": 1}},
                                    "custom_exception": {"enable": true, "sample_rate": {"default": 1}}}}"""
    ).asJsonObject

    @Test
    fun initSetsUpTheRuleEngineAppStateAndApiCallUpload() {
        // Captured by the referee lambda below, so assigning it later changes what
        // has_agreed_privacy evaluates to.
        var agreed = false
        TimonSdk.setFetter { key ->
            when (key) {
                "timon_config" -> timonConfig
                "rule_engine_strategy_sets_v2" -> JsonObject().apply { addProperty("camera", "deny_in_background") }
                else -> null
            }
        }
        TimonSdk.setPrivacyReferee { agreed }
        TimonSdk.init("local", 1234, "device-1", RuntimeEnvironment.getApplication())

        assertTrue(Ruler.isInitialized)
        assertTrue(Ruler.isEnabled)
        // The set returned for rule_engine_strategy_sets_v2 must be readable by its key once init
        // returns.
        assertEquals("deny_in_background", StrategyUpdater.strategies["camera"].asString)

        // rules read the app state through the registered getters
        val rules = mutableListOf(RuleModel("privacy", "!has_agreed_privacy && app_status == 'background'", "block"))
        // No activity has started yet, so app_status is background; with consent still false, both
        // parts of the expression hold and the rule yields its conf "block".
        assertEquals(listOf("block"), RuleEngine.evaluate(rules, true, emptyMap<String, Any>()).results.map { it.conf })
        agreed = true
        // The same rule with consent now true: !has_agreed_privacy is false, so no result comes
        // back.
        assertTrue(RuleEngine.evaluate(rules, true, emptyMap<String, Any>()).results.isEmpty())
        // Starting an activity moves app_status to foreground for the next evaluation.
        Robolectric.buildActivity(Activity::class.java).setup()
        val foreground = RuleEngine.evaluate(mutableListOf(RuleModel("front", "app_status == 'foreground'", "ok")), true, emptyMap<String, Any>())
        assertEquals(listOf("ok"), foreground.results.map { it.conf })

        // Helios hands API call statistics to the monitor, which uploads them through both channels
        com.bytedance.helios.api.a_2.a().statisticsListener!!.a(
            mapOf("apiId" to 100700, "className" to "android.hardware.SensorManager", "memberName" to "registerListener", "resourceId" to "sensor")
        )
        // The latch opens when TaskRunner runs this marker task, and the checks below count on the
        // upload work queued before it having run by then; after 5 seconds the wait gives up
        // without failing and leaves the miss to the assertions.
        val done = CountDownLatch(1)
        TaskRunner.post { done.countDown() }
        done.await(5, TimeUnit.SECONDS)
        // The event name must start with timon_call_event and carry the member name, while the
        // other channel's text must carry resourceId and memberName joined as
        // sensor:registerListener.
        assertTrue(EventLogger.EVENTS.any { it.startsWith("timon_call_event") && it.contains("registerListener") })
        assertTrue(j.REPORTS.any { it.contains("privacy_api_call_monitor-sensor:registerListener") })
    }
}
