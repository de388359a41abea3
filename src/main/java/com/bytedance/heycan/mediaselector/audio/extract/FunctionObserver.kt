/*
 * Adapts a lambda to a LiveData Observer, passing each value through and discarding the lambda's
 * result.
 */
package com.bytedance.heycan.mediaselector.audio.extract

import androidx.lifecycle.Observer

internal class FunctionObserver(private val function: (Any?) -> Any) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        function(value)
    }
}
