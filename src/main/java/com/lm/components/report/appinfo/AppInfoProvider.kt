/*
 * Supplies a_2 with app settings by reading ReportManager.reportConfig on every call instead of
 * caching them, so that config must be set before any method here runs; version codes go through
 * toInt(), and k through o return fixed null or 0L.
 */
package com.lm.components.report.appinfo

import android.content.Context
import com.lm.components.report.ReportManager
import com.ss.android.common.a_2

/**
 * 应用信息配置提供者 实现获取appLog所需的AppInfo类
 */
class AppInfoProvider : a_2 {

    override fun a(): Context = ReportManager.reportConfig.context;

    override fun b(): String = ReportManager.reportConfig.appName

    override fun c() = ReportManager.reportConfig.appChannel

    override fun d() = ReportManager.reportConfig.appVersionName

    /**
     * Returns appVersionName, the same value as d().
     */
    override fun e() = ReportManager.reportConfig.appVersionName

    override fun f() = ReportManager.reportConfig.appVersionCode.toInt()

    override fun g() = ReportManager.reportConfig.feedbackAppKey

    override fun h() = ReportManager.reportConfig.updateVersionCode.toInt()

    override fun i() = ReportManager.reportConfig.manifestVersionCode.toInt()

    override fun j() = ReportManager.reportConfig.appId;

    override fun k(): String?{
        return null
    }

    override fun l() = 0L

    override fun m(): String? {
        return null
    }

    override fun n(): String? = null

    override fun o(): String? = null
}
