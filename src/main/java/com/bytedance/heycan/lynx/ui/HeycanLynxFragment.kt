/*
 * Hosts a Lynx page in a fragment: load() reads the url and the "query" and "extra" bundles from
 * the arguments, waits for the Lynx SDK ready signal, then builds a LynxContainerView with bridge
 * handlers and loads the template while a loading view covers the page. The template callbacks
 * replace the loading view with either the page or the error view, and the error view's retry
 * reloads the page. Lifecycle and visibility callbacks forward onShow/onHide to the page.
 * onDestroyView drops the page view and removes the handlers this fragment added. load() needs the
 * views from onCreateView, so it runs there when autoLoad is set, or is called later by the owner.
 */
package com.bytedance.heycan.lynx.ui

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import com.bytedance.heycan.R
import com.bytedance.heycan.diff.hideGone
import com.bytedance.heycan.diff.show
import com.bytedance.heycan.lynx.LynxLoggerDelegate
import com.bytedance.heycan.lynx.LynxPageTracker
import com.bytedance.heycan.lynx.PageLifecycleListener
import com.bytedance.heycan.lynx.bridge.LynxConfig
import com.bytedance.heycan.lynx.bridge.LynxInitializer
import com.bytedance.heycan.lynx.view.LynxViewProvider
import com.bytedance.heycan.ui.base.PlainFragment
import com.lm.components.lynx.bridge.LynxPageBridge
import com.lm.components.lynx.bridge.annotation.CallThread
import com.lm.components.lynx.bridge.annotation.LynxBridgeMethod
import com.lm.components.lynx.contract.VisibilityOwner
import com.lm.components.lynx.view.LynxContainerView
import com.lm.components.lynx.view.LynxEventListener
import com.lm.components.lynx.view.LynxViewBuilder
import com.zenlafen.react.bridge.Callback
import com.zenlafen.tasm.base.LLog
import org.json.JSONObject

/**
 * Heycan Lynx Fragment.
 */
class HeycanLynxFragment : PlainFragment(), VisibilityOwner  {

    private lateinit var root: View
    lateinit var lynxContainer: ViewGroup
    private lateinit var loadingView: FrameLayout
    lateinit var errorView: LynxErrorView

    var url: String = ""
    private var extraData: HashMap<String, String>? = null
    var queryParams: MutableMap<String, String> = mutableMapOf()
    lateinit var lynxFlowReporter: LynxPageTracker

    var lynxView: LynxContainerView? = null

    /**
     * Handlers passed by the caller come first; each load appends more, and ownHandlers records
     * those additions so onDestroyView removes only them.
     */
    var bridgeHandlers: MutableList<Any> = ArrayList()

    var autoLoad = false

    /**
     * Stops load from building a second page; onDestroyView resets it so a recreated view can load
     * again.
     */
    private var initialized = false

    private val ownHandlers: MutableList<Any> = ArrayList()

    companion object {
        private const val LOG_TAG = "HeycanLynxFragment"

        fun create(args: Bundle?, autoLoad: Boolean = false, bridgeHandlers: List<Any> = arrayListOf()): HeycanLynxFragment {
            return HeycanLynxFragment().also {
                it.arguments = args
                it.autoLoad = autoLoad
                it.bridgeHandlers.addAll(bridgeHandlers)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.lynx_fragment_layout, container, false)
        lynxContainer = root.findViewById(R.id.lynxViewRoot)!!
        loadingView = root.findViewById(R.id.loadingContainer)!!
        loadingView.addView(LynxConfig.createLoadingView(requireContext()), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)

        errorView = root.findViewById(R.id.error_view)!!
        // Retry hides the error view, shows loading and reports a repeat page open before
        // reloading; with no page view yet, only the visual swap happens.
        errorView.retryCallback = {
            errorView.hideGone()
            showLoading()
            // The reporter only exists once the page arguments have been parsed
            if (::lynxFlowReporter.isInitialized) {
                lynxFlowReporter.onPageOpen(true)
            }
            lynxView?.reload()
        }

        if (autoLoad) {
            load()
        }

        return root
    }

    private fun initLynxView() {

        // Handlers must all be in bridgeHandlers before build(), because the builder receives that
        // list.
        fun onLynxInitReady() {
            lynxFlowReporter.onPageOpen(false)
            val configHandlers = LynxConfig.bridgeHandlers()
            // Example: with 2 caller handlers and 3 config handlers, start is 2, the list grows to
            // 7, and subList(2, 7) holds the 5 handlers this load added.
            val start = bridgeHandlers.size
            bridgeHandlers.addAll(configHandlers)
            bridgeHandlers.add(PageBridge())
            bridgeHandlers.add(LynxPageBridge(this))
            ownHandlers.addAll(bridgeHandlers.subList(start, bridgeHandlers.size))

            lynxView = LynxViewBuilder(requireContext())
                    .setExtraData(extraDataToJson())
                    .setQueryItemsParams(queryParamsToJson())
                    .setLynxViewClient(PageLifecycleListener(lynxFlowReporter))
                    .setBridgeHandlers(bridgeHandlers)
                    .setBindVisibilityChanged(true)
                    .build()
            lynxContainer.addView(lynxView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)

            // The two callback fields decide whether the loading view gives way to the page or to
            // the error view.
            lynxView?.loadTemplate(url, templateLoadedCallback, loadFailedCallback)

            // 为ViewProvider添加View回调实现
            val pageView = lynxView!!
            configHandlers.forEach {
                if (it is LynxViewProvider) {
                    it.viewProvider = { pageView }
                }
            }
        }

        showLoading()

        // If the SDK is already ready, the page is built at once; otherwise the observer runs it
        // when the signal turns true, with the fragment as lifecycle owner.
        if (LynxInitializer.readySignal.value == true) {
            LynxLoggerDelegate.info(LOG_TAG, "lynx sdk init finished")
            onLynxInitReady()
        } else {
            LynxInitializer.readySignal.observe(this, object : Observer<Boolean> {
                override fun onChanged(t: Boolean?) {
                    if (t!!) {
                        LynxLoggerDelegate.info(LOG_TAG, "init livedata callback, lynx sdk init finish")
                        onLynxInitReady()
                    }
                }
            })
        }
    }

    /**
     * Produces a JSON string, "{}" when no "extra" bundle was given.
     */
    fun extraDataToJson(): String {
        val json = JSONObject()
        extraData?.let {
            for (key in it.keys) {
                json.put(key, it[key])
            }
        }
        return json.toString()
    }

    /**
     * Unlike extraDataToJson, this returns the JSONObject itself.
     */
    fun queryParamsToJson(): JSONObject {
        val json = JSONObject()
        for (key in queryParams.keys) {
            json.put(key, queryParams[key])
        }
        return json
    }

    override fun onVisibilityChanged(visible: Boolean) {
        if (visible) {
            lynxView?.onShow()
        } else {
            lynxView?.onHide()
        }
    }

    override fun onResume() {
        super.onResume()
        lynxView?.onShow()
    }

    override fun onPause() {
        super.onPause()
        lynxView?.onHide()
    }

    /**
     * Clearing ownHandlers and initialized here means the next load adds the config and page
     * handlers again without duplicating them.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        lynxView?.onDestroy()
        lynxView = null
        bridgeHandlers.removeAll(ownHandlers)
        ownHandlers.clear()
        initialized = false
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            lynxView?.onShow()
        } else {
            lynxView?.onHide()
        }
    }

    /**
     * A missing url becomes "", and null values in either bundle become "". Query entries merge
     * into the existing map, so values already put in queryParams stay unless a key is
     * overwritten; extraData stays null when there is no "extra" bundle.
     */
    private fun parseArguments() {
        url = arguments?.getString("url") ?: ""
        arguments?.getBundle("query")?.let {
            for (key in it.keySet()) {
                queryParams[key] = it.getString(key) ?: ""
            }
        }
        arguments?.getBundle("extra")?.let {
            extraData = HashMap()
            for (key in it.keySet()) {
                extraData?.put(key, it.getString(key) ?: "")
            }
        }
        // The tracker only exists after this runs, which is why the retry callback checks whether
        // it is initialized.
        lynxFlowReporter = LynxPageTracker(url)
    }

    fun load() {
        if (!initialized) {
            parseArguments()
            initLynxView()
            initialized = true
        }
    }

    /**
     * Does nothing before load() has run.
     */
    fun refresh() {
        if (initialized)
            lynxView?.reload()
    }

    val templateLoadedCallback = { _: LynxEventListener.LynxTemplateData ->
        LynxLoggerDelegate.info(LOG_TAG, "template loaded success, url: $url")
        hideLoading()
        errorView.hideGone()
        lynxFlowReporter.onTemplateSuccess()
    }

    val loadFailedCallback = { _: Int, msg: String ->
        LynxLoggerDelegate.info(LOG_TAG, "template loaded failed, url: $url, msg: $msg")
        hideLoading()
        errorView.show()
        lynxFlowReporter.onTemplateFailed()
    }

    fun hideLoading() {
        loadingView.hideGone()
    }

    fun showLoading() {
        loadingView.show()
    }

    inner class PageBridge {

        /**
         * Closes the host activity and uses forceFinish when it is a HeycanLynxActivity; with no
         * context, nothing happens.
         */
        @LynxBridgeMethod(name = "view.close", thread = CallThread.MAIN)
        fun viewClose(params: HashMap<String, Any>, callback: Callback) {
            LLog.c(LOG_TAG, "receive jsb [view.close] params= $params, callback= ${callback.hashCode()}")

            (context as? Activity)?.apply {
                if (this is HeycanLynxActivity) {
                    forceFinish()
                } else {
                    finish()
                }
            }
        }

        @LynxBridgeMethod(name = "view.toggleLoading", thread = CallThread.MAIN)
        fun toggleLoading(params: HashMap<String, Any>, callback: Callback) {
            // Expects params such as {"data": {"hidden": true}}; with no "data" object nothing
            // changes, and a missing "hidden" reads as false and shows loading.
            JSONObject(params).optJSONObject("data")?.let {
                if (it.optBoolean("hidden")) {
                    hideLoading()
                } else {
                    showLoading()
                }
            }
        }

    }

}
