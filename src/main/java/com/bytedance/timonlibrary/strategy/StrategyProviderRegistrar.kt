/*
 * Registers the bundled-asset and settings strategy providers with StrategyManager, then requests
 * a refresh once both are added.
 */
package com.bytedance.timonlibrary.strategy

import android.content.Context
import com.bytedance.rule.strategy.StrategyManager

object StrategyProviderRegistrar {

    fun register(context: Context) {
        StrategyManager.addProvider(LocalStrategyProvider(context))
        StrategyManager.addProvider(SettingsStrategyProvider())
        StrategyManager.refresh()
    }
}
