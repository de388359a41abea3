/*
 * Sends each downloader event to ReportManager as a string-map event, after logging its id at
 * debug level under yxcore-core.
 */
package com.lm.components.core.network

import com.lm.components.downloader.DownloaderReport
import com.lm.components.log.Logger2
import com.lm.components.report.ReportManager

/**
 * 下载器事件埋点适配器
 */
class DownloaderEventAdapter : DownloaderReport {

    override fun reportEvent(eventId: String, extra: Map<String, String>?) {
        Logger2.debug("yxcore-core", "onEvent = eventName $eventId")
        ReportManager.reportEventStringMap(eventId, extra)

    }

}
