/*
 * Holds the one Lynx fragment the homepage shows: createFragment builds it from a schema URL with
 * an empty query map and stores it, and the other calls then act on that stored fragment.
 * createFragment must run before refresh, release or updateParams, because reading the lateinit
 * field earlier throws UninitializedPropertyAccessException.
 */
package com.bytedance.heycan.init.biz.homepage

import android.content.Context
import com.bytedance.heycan.homepage.api.HomeFragmentApi
import com.bytedance.heycan.lynx.bridge.route.LynxRouteBuilder
import com.bytedance.heycan.lynx.ui.HeycanLynxFragment
import com.bytedance.heycan.ui.base.PlainFragment

class LynxPageHolder : HomeFragmentApi {

    private lateinit var lynxFragment: PlainFragment

    /**
     * Only one listener is kept: each addFragmentListener call replaces the previous one, and it
     * is invoked only from refresh.
     */
    private var onFragmentReady: ((PlainFragment) -> Unit)? = null

    override fun refresh() {
        // Throws ClassCastException if LynxRouteBuilder produced a fragment of another type.
        val f = lynxFragment as HeycanLynxFragment
        f.load()
        onFragmentReady?.invoke(lynxFragment)
    }

    override fun release() {
        val f = lynxFragment as HeycanLynxFragment
        f.refresh()
    }

    override fun updateParams(map: HashMap<String, String>) {
        val f = lynxFragment as HeycanLynxFragment
        f.queryParams = map
    }

    override fun createFragment(url: String, context: Context): PlainFragment {
        lynxFragment = LynxRouteBuilder.create(context)
            .setSchemaUrl(url)
            .setQueryMap(mapOf())
            .createFragment()
        return lynxFragment
    }

    override fun addFragmentListener(callback: (PlainFragment) -> Unit) {
        onFragmentReady = callback
    }
}
