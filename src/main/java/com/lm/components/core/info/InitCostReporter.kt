/*
 * Holds start and end timestamps for each init phase, each set through its own setter.
 * reportInitCost turns each pair into an end-minus-start duration, logs it, and sends all
 * durations as one wsp_core_init_duration event. The values stay in this singleton until they are
 * overwritten and are never reset after reporting. reportInitCost should therefore run after every
 * end setter it depends on, and calling it again sends the same numbers.
 */
package com.lm.components.core.info

import com.lm.components.log.Logger2
import com.lm.components.report.ReportManager

object InitCostReporter {

    /**
     * 推送预初始化耗时
     */
    private var preInitStart = 0L
    private var preInitEnd = 0L

    fun setPreInitStart(start: Long) {
        preInitStart = start
    }

    fun setPreInitEnd(end: Long) {
        preInitEnd = end
    }

    /**
     * Core pre-init span. Unlike the per-component spans below, it is added into the total.
     */
    private var corePreInitStart = 0L
    private var corePreInitEnd = 0L

    fun setCorePreInitStart(start: Long) {
        corePreInitStart = start
    }

    fun setCorePreInitEnd(end: Long) {
        corePreInitEnd = end
    }

    /**
     * Each component pair below yields one logged duration and one key in the reported map.
     */
    private var npthStart = 0L
    private var npthEnd = 0L

    fun setNpthStart(start: Long) {
        npthStart = start
    }

    fun setNpthEnd(end: Long) {
        npthEnd = end
    }

    private var alogStart = 0L
    private var alogEnd = 0L

    fun setAlogStart(start: Long) {
        alogStart = start
    }

    fun setAlogEnd(end: Long) {
        alogEnd = end
    }

    private var networkStart = 0L
    private var networkEnd = 0L

    fun setNetworkStart(start: Long) {
        networkStart = start
    }

    fun setNetworkEnd(end: Long) {
        networkEnd = end
    }

    private var reportStart = 0L
    private var reportEnd = 0L

    fun setReportStart(start: Long) {
        reportStart = start
    }

    fun setReportEnd(end: Long) {
        reportEnd = end
    }

    private var slardarStart = 0L
    private var slardarEnd = 0L

    fun setSlardarStart(start: Long) {
        slardarStart = start
    }

    fun setSlardarEnd(end: Long) {
        slardarEnd = end
    }

    private var settingsStart = 0L
    private var settingsEnd = 0L

    fun setSettingsStart(start: Long) {
        settingsStart = start
    }

    fun setSettingsEnd(end: Long) {
        settingsEnd = end
    }

    private var pushStart = 0L
    private var pushEnd = 0L

    fun setPushStart(start: Long) {
        pushStart = start
    }

    fun setPushEnd(end: Long) {
        pushEnd = end
    }

    /**
     * CoreManager.init 耗时，计入总耗时
     */
    private var coreInitStart = 0L
    private var coreInitEnd = 0L

    fun setCoreInitStart(start: Long) {
        coreInitStart = start
    }

    fun setCoreInitEnd(end: Long) {
        coreInitEnd = end
    }


    /**
     * Every duration is end minus start. A phase whose setters were never called reports 0, and a
     * phase with only a start set reports minus that start.
     */
    fun reportInitCost() {
        // 各个初始化耗时统计
        val prePushInitCost = preInitEnd - preInitStart
        // The logs label durations as ms, so callers are expected to pass millisecond timestamps.
        Logger2.info("yxcore-core", "Push preInit cost: $prePushInitCost ms")

        val npthInitCost = npthEnd - npthStart
        val ALogInitCost = alogEnd - alogStart
        val NetworkInitCost = networkEnd - networkStart
        val reportInitCost = reportEnd - reportStart
        val slardarInitCost = slardarEnd - slardarStart
        val settingsInitCost = settingsEnd - settingsStart
        val pushInitCost = pushEnd - pushStart

        Logger2.info("yxcore-core", "Npth init cost: $npthInitCost ms")
        Logger2.info("yxcore-core", "ALog preInit cost: $ALogInitCost ms")
        Logger2.info("yxcore-core", "Network init cost: $NetworkInitCost ms")
        Logger2.info("yxcore-core", "Report init cost: $reportInitCost ms")
        Logger2.info("yxcore-core", "Slardar init cost: $slardarInitCost ms")
        Logger2.info("yxcore-core", "Settings init cost: $settingsInitCost ms")
        Logger2.info("yxcore-core", "Push init cost: $pushInitCost ms")

        // 总初始化耗时
        val totalInitCost = coreInitEnd - coreInitStart + corePreInitEnd - corePreInitStart
        // Only the core init and core pre-init spans make up the total. For example, 120→300 and
        // 10→40 give 180 + 30 = 210. The component spans are not added in.
        Logger2.info("yxcore-core", "Total init cost: $totalInitCost ms")

        // The map is copied into a HashMap<String, Any>, and each value is a Long duration.
        ReportManager.reportEventMap(
            "wsp_core_init_duration",
            HashMap<String, Any>(
                mapOf<String, Any>(
                    "push_pre_init" to prePushInitCost,
                    "alog_init" to ALogInitCost,
                    "network_init" to NetworkInitCost,
                    "report_init" to reportInitCost,
                    "slardar_init" to slardarInitCost,
                    "npth_init" to npthInitCost,
                    "settings_init" to settingsInitCost,
                    "push_init" to pushInitCost,
                    "core_init" to totalInitCost
                )
            )
        )


    }
}
