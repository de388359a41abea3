/*
 * Renders a Lynx page described by a schema URI into a host container and manages its loading
 * mask, error view and session. render inflates the layout, adds placeholder loading and error
 * views, reads display options from the URI query and then calls loadLynxView, which builds a
 * session from the query, extra parameters and initial data. Rendering callbacks and the page
 * bridge show or hide the mask, and reloadPage or retry destroy the current session and build a
 * new one. render must run before any other member, since the views and schema are lateinit fields
 * set there.
 */
package com.lm.components.componentlynxadapter.render

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bytedance.heycan.lynx.LynxClient
import com.lm.components.componentlynxadapter.LynxViewBuilder
import com.lm.components.componentlynxadapter.ResourceIds
import com.lm.components.componentlynxadapter.config.LynxAdapter
import com.lm.components.componentlynxadapter.log.LynxLogger
import com.lm.components.lynx.bridge.annotation.LynxBridgeMethod
import com.zenlafen.react.bridge.Callback
import com.zenlafen.tasm.base.LLog
import org.json.JSONObject

class LynxPage : PageRenderer {

    companion object {
        @JvmStatic
        fun getLoadingContainer(page: LynxPage) = page.loadingContainer

        @JvmStatic
        fun hideMask(page: LynxPage) {
            // The mask is looked up now, but both views change only inside the posted block, so
            // the change runs later on the container's UI thread rather than during the caller's
            // stack.
            val mask = page.rootView.findViewById<View>(ResourceIds.ViewIds.mask)
            page.lynxContainer.post {
                getLoadingContainer(page).visibility = View.GONE
                mask.visibility = View.GONE
            }
        }
    }

    private lateinit var schema: String
    private lateinit var uiContainer: ViewGroup
    private lateinit var rootView: View
    private lateinit var errorContainer: ViewGroup
    private var lynxSession: LynxViewBuilder.Session? = null
    private lateinit var lynxContainer: FrameLayout
    private var asyncLayout: Boolean = false
    private var hideNavBar: Boolean = false
    private var hideLoading: Boolean = false
    private var theme: String = "dark"
    private var title: String? = ""
    private var titleColor: String? = null
    private var loadingBgColor: String? = null
    private var navBarColor: String? = null
    private var loadMode = ""

    private var extraParams: Map<String, String>? = null
    private var initialData: Map<String, String>? = null
    private var pendingParams: Map<String, String>? = null
    private val defaultLoadingColor = "00000000"
    private val placeholderProvider = LynxAdapter.getInstance().placeholderProvider
    /**
     * The lazy value reads uiContainer on first use, so context must not be touched before render
     * assigns uiContainer; render does so just before inflating.
     */
    private val contextLazy by lazy { uiContainer.context }

    private lateinit var loadingContainer: ViewGroup

    override fun render(
        schema: String,
        extraParams: Map<String, String>?,
        initialData: Map<String, String>?,
        container: ViewGroup
    ) {
        this.schema = schema
        this.extraParams = extraParams
        this.initialData = initialData
        pendingParams = null
        uiContainer = container
        rootView = LayoutInflater.from(context)
            .inflate(ResourceIds.LayoutIds.lynx_render_layout, uiContainer, false)
        uiContainer.addView(rootView)

        lynxContainer = rootView.findViewById<View>(ResourceIds.ViewIds.common_lynx_container) as FrameLayout
        errorContainer = rootView.findViewById<View>(ResourceIds.ViewIds.lynx_error_view) as ViewGroup
        // The error view's retry action calls reloadPage, so tapping it rebuilds the whole
        // session.
        errorContainer.addView(
            placeholderProvider.createErrorView(
                context
            ) { reloadPage() })
        val loadingParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        loadingContainer = rootView.findViewById(ResourceIds.ViewIds.lynx_loading)
        loadingContainer.addView(placeholderProvider.createLoadingView(context))
        val uri = Uri.parse(schema)
        if (uri != null) {
            // Only a value that reads as "true", ignoring case, turns async layout on; a missing
            // parameter or any other text gives false.
            asyncLayout = uri.getQueryParameter("async_layout")?.toBoolean() ?: false
            // Only the exact value "1" sets hide_nav_bar or hide_loading, so "true" or "yes"
            // leaves the flag false.
            hideNavBar = (uri.getQueryParameter("hide_nav_bar") == "1")
            hideLoading = (uri.getQueryParameter("hide_loading") == "1")
            theme = uri.getQueryParameter("theme") ?: "dark"
            title = uri.getQueryParameter("title")
            titleColor = uri.getQueryParameter("title_color")
            // A missing loading_bgcolor falls back to defaultLoadingColor instead of null.
            loadingBgColor = uri.getQueryParameter("loading_bgcolor") ?: defaultLoadingColor
            navBarColor = uri.getQueryParameter("nav_bar_color")
            val isSurl = !TextUtils.isEmpty(uri.getQueryParameter("surl"))
            // 两种参数都没有时保留之前的加载模式
            if (isSurl) {
                loadMode = "local_js_mode"
            } else {
                val isGecko = (!TextUtils.isEmpty(uri.getQueryParameter("channel"))
                        && !TextUtils.isEmpty(uri.getQueryParameter("bundle")))
                if (isGecko) {
                    loadMode = "gecko_mode"
                }
            }
            loadLynxView()
        }
    }

    override fun retry() {
        reloadPage()
    }

    override fun onShow() {
        lynxSession?.setVisible(true)
    }

    override fun onHide() {
        lynxSession?.setVisible(false)
    }

    /**
     * Needs render to have run first. Shows the loading view, clears the old Lynx view and hides
     * the error view before building a new session.
     */
    fun loadLynxView() {
        if (!hideLoading) {
            // Passing false keeps the mask visible, so the page ignores touches until loading ends
            // or the bridge changes it.
            setMaskVisible(false)
        }
        lynxContainer.removeAllViews()
        errorContainer.visibility = View.GONE
        val uri = Uri.parse(schema)
        val builder = LynxViewBuilder()
            .addBridge(PageBridge())
            .addHandlers(*LynxAdapter.getInstance().bridges.handlers.toTypedArray())
        for (name in uri.queryParameterNames) {
            builder.putParam(name, uri.getQueryParameter(name))
        }
        // Extra parameters are put after every query parameter, so a key present in both is passed
        // twice, with the extra value last.
        extraParams?.let { trackParams ->
            for (key in trackParams) {
                builder.putParam(key.key, key.value)
            }
        }
        val initDataJson = JSONObject()
        initialData?.let { trackParams ->
            for (key in trackParams) {
                initDataJson.put(key.key, key.value)
            }
        }
        // Initial data always becomes a JSON object string; when initialData is null or empty the
        // string is "{}".
        builder.setInitData(initDataJson.toString())
        builder.setClient(object : LynxClient() {
            // After the superclass call, this callback hides the loading view and the mask.
            override fun c() {
                super.c()
                hideMask(this@LynxPage)
            }
        })
            .setRenderFail {
                hideMask(this@LynxPage)
                errorContainer.visibility = View.VISIBLE
            }
            .setUri(Uri.parse(schema))
            .setRecordTiming(false)

        lynxSession = builder.build(
            lynxContainer,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
    }

    fun setMaskVisible(interactive: Boolean) {
        val mask = rootView.findViewById<View>(ResourceIds.ViewIds.mask)
        // The loading view is made visible whatever interactive is; interactive only decides
        // whether the mask stays.
        lynxContainer.post {
            val loadingContainer = getLoadingContainer(this@LynxPage)
            loadingContainer.visibility = View.VISIBLE
            // interactive为true时隐藏遮罩，页面可以响应事件
            mask.visibility = if (interactive) View.GONE else View.VISIBLE
        }
    }

    fun reloadPage() {
        // Posting runs the teardown on the UI thread after pending work. The old session's builder
        // is destroyed and the field cleared before loadLynxView assigns the new session.
        lynxContainer.post {
            if (lynxSession != null) {
                LynxViewBuilder.destroy(lynxSession!!.builder)
            }
            lynxSession = null
            loadLynxView()
        }
    }

    private val context: Context
        get() = contextLazy

    /**
     * Bridge handlers registered with every session that loadLynxView builds; inner so they can
     * reach this page's views and context.
     */
    inner class PageBridge {
        @LynxBridgeMethod(method = "view.close")
        fun viewClose(
            params: HashMap<String, Any>,
            callback: Callback
        ) {
            LLog.b(
                "LynxRender",
                "receive jsb [view.close] params= $params, callback= ${callback.hashCode()}"
            )
            (context as? Activity)?.finish()
        }

        @LynxBridgeMethod(method = "view.toggleLoading")
        fun toggleLoading(
            params: HashMap<String, Any>,
            callback: Callback
        ) {
            LynxLogger.logger.d(
                "LynxRender",
                "receive jsb [view.toggleLoading] params= $params, callback= ${callback.hashCode()}"
            )
            // Expects params like {"data": {"hidden": false, "interactive": true}}; that case
            // shows the loading view without the mask. If "data" is missing or not an object,
            // nothing changes.
            JSONObject(params).optJSONObject("data")?.let {
                if (it.optBoolean("hidden")) {
                    hideMask(this@LynxPage)
                } else {
                    // A missing "interactive" reads as false, which leaves a blocking mask in
                    // place.
                    setMaskVisible(it.optBoolean("interactive"))
                }
            }
        }

    }
}
