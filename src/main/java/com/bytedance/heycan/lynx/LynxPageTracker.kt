/*
 * Measures how long a Lynx page takes from opening to its template load, render and first screen,
 * and reports these through LynxConfig.reporter. Callers must follow the page's order: onPageOpen
 * first, then onTemplateSuccess, onPageStart, onRenderFinished and onFirstScreen, because each
 * cost is a difference from a timestamp taken earlier. Step events go out as flow headers, and
 * onFirstScreen sends one cost event with every value gathered so far.
 */
package com.bytedance.heycan.lynx

import android.net.Uri
import com.bytedance.heycan.lynx.api.LynxEventCallback
import com.bytedance.heycan.lynx.bridge.LynxConfig
import com.lm.components.lynx.LynxRuntimeInitializer
import com.lm.components.lynx.view.videodocker.isNotEmpty
import org.json.JSONObject

/**
 * 页面性能上报
 */
class LynxPageTracker(url: String) {

    private val channel: String
    private val bundle: String
    private var pageOpenTime = 0L
    private var pageStartTime = 0L
    private var reload = false
    private var templateCacheExist = false
    private val reportEnabled: Boolean
    private var templateLoadCost = 0L
    private var templateRenderCost = 0L
    private var firstScreenCost = 0L
    /**
     * Read at construction, so LynxConfig.reporter must be set before any tracker is created or
     * the lateinit access throws.
     */
    private val reporter: LynxEventCallback = LynxConfig.reporter

    companion object {
        private const val TAG = "LynxFlowReporter"

        private const val EVENT_FLOW = "tech_lynx_render_flow"
        private const val EVENT_CONSUME = "tech_lynx_render_cost"

        private const val ARG_CHANNEL = "channel"
        private const val ARG_BUNDLE = "bundle"
        private const val ARG_FLOW = "flow"
        private const val ARG_RELOAD = "reload"
        private const val ARG_TEMPLATE_CACHE_EXIST = "template_cache_exist"
        private const val ARG_TEMPLATE_LOAD_COST = "template_load_cost"
        private const val ARG_TEMPLATE_RENDER_COST = "template_render_cost"
        private const val ARG_FIRST_SCREEN_COST = "first_screen_cost"
    }

    init {
        val uri = Uri.parse(url)
        channel = uri.getQueryParameter(ARG_CHANNEL) ?: ""
        bundle = uri.getQueryParameter(ARG_BUNDLE) ?: ""
        // A missing query parameter falls back to an empty string; unless both channel and bundle
        // pass isNotEmpty nothing is ever reported, though timings are still kept.
        reportEnabled = channel.isNotEmpty() && bundle.isNotEmpty()
    }

    fun onPageOpen(reload: Boolean) {
        // Stamped before reportFlow so template and first screen costs count from here; without
        // this call pageOpenTime stays 0 and those costs equal the raw clock value.
        pageOpenTime = System.currentTimeMillis()
        reportFlow("lynxPageOpen")
        this.reload = reload
        templateCacheExist = LynxRuntimeInitializer.instance.isChannelAvailable(channel)

    }

    fun onTemplateSuccess() {
        // E.g. a page opened at 1000 ms with its template ready at 1250 ms gives a template load
        // cost of 250.
        templateLoadCost = System.currentTimeMillis() - pageOpenTime
        reportFlow("templateSuccess")
    }

    fun onTemplateFailed() {
        reportFlow("templateFailed")
    }

    fun onPageStart() {
        pageStartTime = System.currentTimeMillis()
        reportFlow("onPageStart")
    }

    fun onRenderFinished() {
        // Stored only; it goes out later with the cost event.
        templateRenderCost = System.currentTimeMillis() - pageStartTime
    }

    fun onFirstScreen() {
        firstScreenCost = System.currentTimeMillis() - pageOpenTime

        // Costs whose step never ran are sent as 0.
        if (reportEnabled) {
            val json = JSONObject()
            json.put(ARG_CHANNEL, channel)
            json.put(ARG_BUNDLE, bundle)
            json.put(ARG_RELOAD, reload)
            json.put(ARG_TEMPLATE_CACHE_EXIST, templateCacheExist)
            json.put(ARG_TEMPLATE_LOAD_COST, templateLoadCost)
            json.put(ARG_TEMPLATE_RENDER_COST, templateRenderCost)
            json.put(ARG_FIRST_SCREEN_COST, firstScreenCost)
            reporter.onEvent(EVENT_CONSUME, json)
            LynxLoggerDelegate.warn(TAG, "event: $EVENT_CONSUME, args: $json")
        }

        reportFlow("onFirstScreen")
    }

    private fun reportFlow(flow: String) {
        if (reportEnabled) {
            reporter.onHeaders(
                EVENT_FLOW,
                mapOf(
                    ARG_CHANNEL to channel,
                    ARG_BUNDLE to bundle,
                    ARG_FLOW to flow
                )
            )
        }
    }
}
