/*
 * Wraps a JSONObject as a BridgeResult; the private constructor leaves wrap as sole entry.
 */
package com.lm.components.lynx.bridge

import org.json.JSONObject

class JsonArg private constructor(val data: Any) : BridgeResult() {
    companion object {
        fun wrap(data: JSONObject): JsonArg {
            return JsonArg(data)
        }
    }
}
