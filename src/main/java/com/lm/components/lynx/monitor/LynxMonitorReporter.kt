/*
 * Connects LynxContainerView instances to a monitoring library. attachMonitor registers a reporter
 * and custom fields on a container's real view and then records the container in a weak map. The
 * two report methods later find a recorded container by containerID and forward data built by the
 * caller's lambda. All three public methods synchronize on this object because they share that
 * map, and reports for a container are dropped silently unless attachMonitor completed for it
 * first.
 */
package com.lm.components.lynx.monitor

import android.view.View
import com.bytedance.android.monitorV2.c.f
import com.bytedance.android.monitorV2.c.g
import com.bytedance.android.monitorV2.i.a_2
import com.bytedance.android.monitorV2.lynx.b.b_2
import com.bytedance.android.monitorV2.lynx.c_2
import com.lm.components.lynx.LynxRuntimeInitializer
import com.lm.components.lynx.behavior.LynxLog
import com.lm.components.lynx.view.LynxContainerView
import org.json.JSONObject
import java.util.WeakHashMap

/**
 * monitor 插件
 */
object LynxMonitorReporter {

    /**
     * Weak keys let a container be garbage-collected once nothing else references it; the values
     * are placeholders (this object is stored).
     */
    private val lynxViews = WeakHashMap<LynxContainerView, Any?>()

    /**
     * 给 ContainerView 绑定 监控上下文（自定义字段 customInfo、props）
     */
    @Synchronized
    fun attachMonitor(lynxView: LynxContainerView, monitorCustomInfo: JSONObject, globalProps: JSONObject) {
        // Returns before registering anything when there is no real view, so such a container is
        // never found by the report methods.
        val nativeLynxView = (lynxView.realLynxView ?: return)
        // 监听空白屏
        val reporter = b_2(LynxRuntimeInitializer.instance.dependencies.runtimeConfig.appId, WebViewMonitorForwarder)
        reporter.b = true
        reporter.b("detect_when_detach")
        reporter.g = BlankDetectLogger()
        a_2.a(nativeLynxView, reporter)
        // 自定义注入字段
        if (c_2.o.a().d(nativeLynxView)) {
            c_2.o.a().a(nativeLynxView, "customInfo", monitorCustomInfo.toString())
            c_2.o.a().a(nativeLynxView, "props", globalProps.toString())
        }
        // Recorded last, so a container becomes findable by reportJsbInfo and reportJsbError only
        // after the monitor calls above have run.
        lynxViews[lynxView] = this
    }

    @Synchronized
    fun reportJsbInfo(containerId: String, jsbInfoDataCreator: (LynxContainerView) -> g) {
        // Linear scan over live entries; if several containers share an id, the first in
        // WeakHashMap iteration wins, and the lambda runs only when the match has a real view.
        lynxViews.entries.firstOrNull { it.key.containerID == containerId }?.key?.let {
            c_2.o.a().a(it.realLynxView ?: return, jsbInfoDataCreator(it))
        }
    }

    @Synchronized
    fun reportJsbError(containerId: String, jsbErrorDataCreator: (LynxContainerView) -> f) {
        lynxViews.entries.firstOrNull { it.key.containerID == containerId }?.key?.let {
            c_2.o.a().a(it.realLynxView ?: return, jsbErrorDataCreator(it))
        }
    }

    /**
     * Forwards every upload callback unchanged to the runtime reporter's reportMetric.
     */
    private object WebViewMonitorForwarder : com.bytedance.android.monitorV2.webview.UploadCallback {
        override fun upload(service: String?, type: Int, logInfo: JSONObject?, extraLog: JSONObject?) {
            LynxRuntimeInitializer.instance.dependencies.reporter.reportMetric(service, type, logInfo, extraLog)
        }
    }

    /**
     * Both callbacks only write debug log lines and report nothing further.
     */
    private class BlankDetectLogger : com.bytedance.android.monitorV2.lynx.a.c_2.c_3 {
        override fun a(view: View, type: String, startTime: Long, endTime: Long) {
            LynxLog.instance.debug("ReportJsbHelper", "on blank detect")
        }

        override fun a(view: View, type: String, blankPercent: Float) {
            LynxLog.instance.debug("ReportJsbHelper", "on detect result, type: $type, percent: $blankPercent")
        }

    }

}
