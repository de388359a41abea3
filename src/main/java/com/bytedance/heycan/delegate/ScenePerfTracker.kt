/*
 * Times a named scene through the Slardar APM scene API, keyed by the device's chip tier and the
 * scene name; start and stop pass straight through.
 */
package com.bytedance.heycan.delegate

import com.bytedance.heycan.util.ChipInfo

class ScenePerfTracker(scene: String) {
    /**
     * The tier is fixed when the tracker is built, giving keys such as "low#editor".
     */
    private val tracker = com.lm.components.apm.SlardarManager.getScene(getQualityLevel() + "#" + scene)
    private fun getQualityLevel(): String = when {
        // High is checked first, so a chip that reports both high and low end counts as high.
        ChipInfo.isHighEnd() -> "high"
        ChipInfo.isLowEnd() -> "low"
        else -> "mid"
    }

    fun start() {
        tracker.start()
    }

    fun stop() {
        tracker.stop()
    }
}
