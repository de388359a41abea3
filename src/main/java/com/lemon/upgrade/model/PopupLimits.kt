package com.lemon.upgrade.model

/**
 * 更新弹窗限制参数
 */
class PopupLimits(
    private val maxPopupsPerVersion: Int = 4,
    private val maxPopupsPerDay: Int = 2,
    private val cooldownMinutes: Int = -1
) {
    /**
     * A limit of -1 disables this and the per-day check, which then return false.
     */
    fun reachesPerVersionLimit(popupCount: Int) =
        maxPopupsPerVersion != -1 && popupCount >= maxPopupsPerVersion

    fun reachesPerDayLimit(popupCount: Int) =
        maxPopupsPerDay != -1 && popupCount >= maxPopupsPerDay

    /**
     * Truncates to whole minutes: 119999 ms counts as 1.
     */
    fun isWithinCooldown(elapsedMillis: Long): Boolean {
        val elapsedMinutes = elapsedMillis / 1000 / 60
        return cooldownMinutes != -1 && elapsedMinutes < cooldownMinutes
    }

    companion object
}
