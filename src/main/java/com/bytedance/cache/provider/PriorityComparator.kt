package com.bytedance.cache.provider

/**
 * 策略提供者优先级比较
 */
object PriorityComparator : Comparator<StrategyProvider> {
    override fun compare(p0: StrategyProvider?, p1: StrategyProvider?): Int {
        // Ascending priority, with null counted as 0.
        return (p0?.getPriority() ?: 0) - (p1?.getPriority() ?: 0)
    }
}
