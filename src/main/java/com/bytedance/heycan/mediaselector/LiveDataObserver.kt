/*
 * Adapts a lambda to a LiveData Observer, forwarding each changed value unchanged.
 */
package com.bytedance.heycan.mediaselector

import androidx.lifecycle.Observer

internal class LiveDataObserver(
    private val callback: (value: Any?) -> Unit
) : Observer<Any> {
    override fun onChanged(t: Any?) {
        callback.invoke(t)
    }
}
