/*
 * An activity that shows Lynx content in its bdlynxView, chosen by its launching intent. A url
 * extra is rendered directly. Otherwise the intent's data Uri goes to UriRouter, whose callback
 * either renders a url or query string, or loads an entity's template through a loader for the
 * activity's scope. The loaded template is rendered through the view found by id and cached in
 * viewCache.
 */
package com.bytedance.sdk.bdlynx.container

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.bytedance.sdk.bdlynx.LynxEngine
import com.bytedance.sdk.bdlynx.R
import com.bytedance.sdk.bdlynx.core.permission.PermissionHandler
import com.bytedance.sdk.bdlynx.core.service.ServiceLocator
import com.bytedance.sdk.bdlynx.loader.LynxRenderListener
import com.bytedance.sdk.bdlynx.loader.template.model.LynxTemplate
import com.bytedance.sdk.bdlynx.view.BDLynxView
import com.bytedance.sdk.bdlynx.view.LynxViewRenderer

open class BDLynxActivity : Activity() {

    private var url: String? = null

    private var data: Uri? = null

    lateinit var scope: String

    private var viewCache: HashMap<Int, View>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bdlynx_container_layout)
        url = intent?.getStringExtra(PARAM_KEY_URL)
        // Falls back to "default" when the extra is absent, so the loader in onEntityLoad always
        // has a scope.
        scope = intent?.getStringExtra(PARAM_KEY_SCOPE) ?: "default"
        data = intent?.data
        // The url extra wins; the data Uri is routed only when no url is given.
        if (url != null) {
            render(url!!)
        } else if (data != null) {
            navigator(data)
        }
    }

    private fun navigator(data: Uri?) {
        if (data != null) {
            UriRouter.open(data, NavigationCallbackImpl(this))
        }
    }

    /**
     * The String overload renders the value directly, while the Uri overload routes it through
     * UriRouter.
     */
    private fun navigator(uri: String) {
        LynxViewRenderer.render(getBdlynxView(), uri)
    }

    /**
     * Turns each router outcome into a render on the activity it holds.
     */
    private class NavigationCallbackImpl(private val activity: BDLynxActivity) : NavigationCallback {

        override fun onUrlOpen(url: String) {
            activity.navigator(url)
        }

        /**
         * The loader reports back through TemplateListener, which renders the loaded template into
         * the activity's view.
         */
        override fun onEntityLoad(bdLynxEntity: BdLynxEntity) {
            LynxEngine.createLoader(activity.scope).load(
                bdLynxEntity.url,
                bdLynxEntity.data,
                bdLynxEntity.options,
                TemplateListener(activity)
            )
        }

        override fun onQueryOpen(query: String) {
            activity.navigator(query)
        }
    }

    private fun render(url: String) {
        LynxViewRenderer.render(getBdlynxView(), url)
    }

    private class TemplateListener(private val activity: BDLynxActivity) : LynxRenderListener() {

        override fun onTemplateLoaded(template: LynxTemplate) {
            val containerId = R.id.bdlynxView

            // Look the container view up once and keep it by id
            if (activity.viewCache == null) {
                activity.viewCache = HashMap()
            }
            // A hit reuses the earlier lookup; on a miss the view is found once by id and stored
            // for later loads.
            var bdLynxView = activity.viewCache!![containerId]
            if (bdLynxView == null) {
                bdLynxView = activity.findViewById<BDLynxView>(containerId)
                activity.viewCache!![containerId] = bdLynxView
            }
            LynxViewRenderer.render(bdLynxView as BDLynxView, template)
        }

        override fun onProgress(progress: Int) {
        }

        override fun onTemplateUnloaded(template: LynxTemplate) {
        }
    }

    /**
     * Looks the view up by id on every call, unlike the cached lookup in TemplateListener.
     */
    fun getBdlynxView(): BDLynxView {
        return findViewById(R.id.bdlynxView)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        ServiceLocator.getService(PermissionHandler::class.java)
    }

    companion object {
        /**
         * Intent main url Key
         */
        const val PARAM_KEY_URL = "url"

        /**
         * Intent scope Key
         */
        const val PARAM_KEY_SCOPE = "scope"

    }

}
