/*
 * Forwards three YxLynxViewClient callbacks to an optional LynxPageTracker after the base
 * handling; with no tracker it adds nothing.
 */
package com.bytedance.heycan.lynx

import com.lm.components.lynx.YxLynxViewClient

/**
 * 打点事件监听
 */
class PageLifecycleListener(
    private var metrics: LynxPageTracker? = null
) : YxLynxViewClient() {

    override fun a(url: String?) {
        super.a(url)
        metrics?.onPageStart()
    }

    override fun a() {
        super.a()
        metrics?.onRenderFinished()
    }

    override fun b() {
        super.b()
        metrics?.onFirstScreen()
    }
}
