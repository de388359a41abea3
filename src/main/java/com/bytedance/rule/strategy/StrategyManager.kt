package com.bytedance.rule.strategy

import com.bytedance.cache.provider.StrategyProvider
import com.bytedance.cache.provider.StrategyRegistry

/**
 * The rule SDK's name for the provider registry.
 */
object StrategyManager {
    fun addProvider(provider: StrategyProvider) = StrategyRegistry.register(provider)

    fun refresh() = StrategyRegistry.loadAllStrategies()
}
