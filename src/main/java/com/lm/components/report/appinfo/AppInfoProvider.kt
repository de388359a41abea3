package com.lm.components.report.appinfo

import android.content.Context
import com.lm.components.report.ReportManager
import com.ss.android.common.a_2

/**
 * 应用信息配置提供者 实现获取appLog所需的AppInfo类
 */
class AppInfoProvider : a_2 {

    /**
     * Every value is read from ReportManager's config on each call, not cached here.
     */
    override fun a(): Context = ReportManager.getReportConfig().context;

    override fun b(): String = ReportManager.getReportConfig().appName

    override fun c() = ReportManager.getReportConfig().channel

    override fun d() = ReportManager.getReportConfig().versionName

    /**
     * Returns the same versionName as d().
     */
    override fun e() = ReportManager.getReportConfig().versionName

    override fun f() = ReportManager.getReportConfig().versionCode.toInt()

    override fun g() = ReportManager.getReportConfig().feedbackAppKey

    override fun h() = ReportManager.getReportConfig().updateVersionCode.toInt()

    override fun i() = ReportManager.getReportConfig().manifestVersionCode.toInt()

    override fun j() = ReportManager.getReportConfig().aid;

    /**
     * k, m, n and o always return null, and l always returns 0.
     */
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
