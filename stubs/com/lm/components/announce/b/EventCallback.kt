// Stand-in for the announce SDK's log callback, which the app implements.
package com.lm.components.announce.b

interface EventCallback {
    fun onEvent(tag: String, msg: String)
}
