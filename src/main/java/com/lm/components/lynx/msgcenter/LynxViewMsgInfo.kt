/*
 * Listener for a Lynx view: a weak view reference plus callbacks keyed by packet ID, each waiting
 * for the view's reply.
 */
package com.lm.components.lynx.msgcenter

import com.lm.components.lynx.view.LynxContainerView
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

class LynxViewMsgInfo(@JvmField val lynxViewRef: WeakReference<LynxContainerView>?, tag: String?) : LynxMsgInfo(tag) {
    @JvmField
    val callbacks = ConcurrentHashMap<String, (Any?) -> Unit>()
}
