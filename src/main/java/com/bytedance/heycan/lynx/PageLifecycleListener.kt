package com.bytedance.heycan.lynx

import com.lm.components.lynx.YxLynxViewClient

/**
 * 打点事件监听
 */
class PageLifecycleListener(
    private var metrics: LynxPageTracker? = null
) : YxLynxViewClient() {

    /**
     * With no tracker, each callback runs only the base behaviour; the tracker is told after
     * super.
     */
    override fun onPageStarted(url: String) {
        super.onPageStarted(url)
        metrics?.onPageStart()
    }

    override fun onRenderFinished() {
        super.onRenderFinished()
        metrics?.onRenderFinished()
    }

    override fun onFirstScreen() {
        super.onFirstScreen()
        metrics?.onFirstScreen()
    }
}
