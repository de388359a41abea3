/*
 * Listener whose handler is invoked directly with event name, params and callback; its tag starts
 * null.
 */
package com.lm.components.lynx.msgcenter

import org.json.JSONObject

class NativeMsgInfo protected constructor() : LynxMsgInfo(null) {
    lateinit var handler: (String?, JSONObject?, (Any?) -> Unit) -> Unit
}
