/*
 * Bridge methods that let a template hide the page it lives on. The page is held only through a
 * WeakReference, so once it has been collected these calls leave it untouched. Both methods hide
 * the page by reporting visibility false.
 */
package com.lm.components.lynx.bridge

import com.lm.components.lynx.LynxRuntimeInitializer
import com.lm.components.lynx.behavior.LynxLog
import com.lm.components.lynx.bridge.annotation.CallThread
import com.lm.components.lynx.bridge.annotation.LynxBridgeMethod
import com.lm.components.lynx.bridge.annotation.LynxData
import com.lm.components.lynx.contract.VisibilityOwner
import org.json.JSONObject
import java.lang.ref.WeakReference

class LynxPageBridge {

    companion object

    /**
     * Always set by the sole constructor, so it is never read uninitialized.
     */
    private lateinit var viewRef: WeakReference<VisibilityOwner>

    /**
     * The page that hides when the template asks to close and open another.
     */
    constructor(owner: VisibilityOwner) {
        viewRef = WeakReference(owner)
    }

    @LynxBridgeMethod("view.closeAndOpen", thread = CallThread.MAIN)
    fun closeAndOpen(@LynxData("url") url: String, @LynxData("data") data: JSONObject?) {
        LynxLog.debug("LynxPageBridge", "receive jsb [view.closeAndOpen] url = $url, data = $data")
        LynxRuntimeInitializer.dependencies.bridge.openSchema(url, data)
        // The target is opened before the current page is hidden; if the page is already gone,
        // only the open happens.
        viewRef.get()?.onVisibilityChanged(false)
    }

    @LynxBridgeMethod(name = "view.close", thread = CallThread.MAIN)
    fun close() {
        LynxLog.debug("LynxPageBridge", "receive jsb [view.close]")
        viewRef.get()?.onVisibilityChanged(false)
    }

}
