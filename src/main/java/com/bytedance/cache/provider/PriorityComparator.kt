/*
 * Orders strategy providers by ascending priority, counting a null provider as priority 0.
 */
package com.bytedance.cache.provider

/**
 * 策略提供者优先级比较
 */
object PriorityComparator : Comparator<StrategyProvider> {
    override fun compare(first: StrategyProvider?, second: StrategyProvider?): Int {
        return (first?.getPriority() ?: 0) - (second?.getPriority() ?: 0)
    }
}
