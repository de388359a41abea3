/*
 * Forwards each observed value to callback and ignores whatever the callback returns.
 */
package com.bytedance.heycan.publish

import androidx.lifecycle.Observer

class LambdaObserver(private val callback: (@JvmWildcard Any) -> Any?) : Observer<Any> {
    override fun onChanged(t: Any) {
        @Suppress("IMPLICIT_CAST_TO_ANY")
        callback(t)
    }
}
