package com.lemon.upgrade.model

/**
 * 更新弹窗限制参数
 */
class PopupLimits(
    private val minVersionCode: Int = 4,
    private val maxVersionCode: Int = 2,
    private val cooldownMinutes: Int = -1
) {
    /**
     * A limit of -1 disables this and the max check, which then return false.
     */
    fun reachesMinVersion(versionCode: Int) =
        minVersionCode != -1 && versionCode >= minVersionCode

    fun reachesMaxVersion(versionCode: Int) =
        maxVersionCode != -1 && versionCode >= maxVersionCode

    /**
     * Truncates to whole minutes: 119999 ms counts as 1.
     */
    fun isWithinCooldown(elapsedMillis: Long): Boolean {
        val elapsedMinutes = elapsedMillis / 1000 / 60
        return cooldownMinutes != -1 && elapsedMinutes < cooldownMinutes
    }

    companion object
}
