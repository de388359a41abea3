/*
 * Installs a reporter on ReportManager that forwards each event name and its extra data straight
 * to AnalyticsReporter.
 */
package com.bytedance.heycan.init.biz.report

import android.app.Application
import com.bytedance.heycan.delegate.AnalyticsReporter
import com.bytedance.heycan.util.report.ReportManager

object ReportInitializer {
    fun init(application: Application) {
        ReportManager.setReporter { eventName, extra ->
            AnalyticsReporter.reportEvent(eventName, extra)
        }
    }
}
