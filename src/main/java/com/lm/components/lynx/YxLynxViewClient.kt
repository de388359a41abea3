/*
 * A Lynx view client whose callbacks each call the superclass first and then write one debug log
 * line. The URL from the page-start callback is kept and repeated in every later message.
 */
package com.lm.components.lynx

import com.lm.components.lynx.behavior.LynxLog
import com.zenlafen.tasm.LynxPerfMetric
import com.zenlafen.tasm.j
import com.zenlafen.tasm.n

/**
 * 自定义 LynxViewClient，转发生命周期事件到日志。
 */
open class YxLynxViewClient : n() {

    /**
     * Stays empty until the page-start callback runs.
     */
    private var pageUrl: String = ""

    override fun a(url: String?) {
        super.a(url)
        // A null URL is stored as an empty string.
        pageUrl = url ?: ""
        LynxLog.instance.debug(TAG, "onPageStart, url: $url")
    }

    override fun b() {
        super.b()
        LynxLog.instance.debug(TAG, "onFirstScreen, url: $pageUrl")
    }

    override fun a(metrics: LynxPerfMetric?) {
        super.a(metrics)
        LynxLog.instance.debug(TAG, "onFirstLoadPerfReady, url: $pageUrl")
    }

    override fun a() {
        super.a()
        LynxLog.instance.debug(TAG, "onLoadSuccess, url: $pageUrl")
    }

    override fun d() {
        super.d()
        LynxLog.instance.debug(TAG, "onPageUpdate, url: $pageUrl")
    }

    override fun a(error: j?) {
        super.a(error)
        // The error is printed through its toString.
        LynxLog.instance.debug(TAG, "onReceivedError, url: $pageUrl, error: $error")
    }

    companion object {
        private const val TAG = "YxLynxViewClient"
    }
}
