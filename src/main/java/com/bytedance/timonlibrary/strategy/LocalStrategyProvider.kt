/*
 * Supplies the rule engine with strategies bundled in the app's ruler_config.json asset. The asset
 * is parsed into a JsonObject on the first getStrategy call, and later calls return it from
 * memory. Its priority is 0, below the settings provider's 1.
 */
package com.bytedance.timonlibrary.strategy

import android.content.Context
import com.bytedance.cache.provider.StrategyProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ss.android.agilelogger.ALog
import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * @description: 本地策略
 **/
class LocalStrategyProvider(private val context: Context) : StrategyProvider {

    var loaded = false

    /**
     * Stays null until a parse succeeds.
     */
    var strategies: JsonObject? = null

    override fun getStrategy(): JsonObject? {
        if (!loaded) {
            try {
                val start = System.nanoTime()
                // The flag is set before reading, so a missing or malformed asset is tried only
                // once, and later calls return null without retrying.
                loaded = true
                val json = BufferedReader(InputStreamReader(context.assets.open("ruler_config.json"))).use { it.readText() }.trimIndent()
                strategies = Gson().fromJson(json, JsonObject::class.java)
            } catch (throwable: Throwable) {
                // an unreadable asset leaves the strategies unset
            }
        }
        ALog.d("LocalStrategy", "get strategies:" + strategies)
        return strategies
    }

    override fun getPriority(): Int {
        return 0
    }
}
