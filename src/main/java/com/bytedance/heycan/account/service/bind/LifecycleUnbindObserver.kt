/*
 * Calls a() on the given platform object when the watched lifecycle reaches ON_DESTROY, then
 * removes itself, so it runs at most once for each registration.
 */
package com.bytedance.heycan.account.service.bind

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.bytedance.sdk.account.platform.a.d_2

class LifecycleUnbindObserver(
    private val platform: d_2,
    private val lifecycle: Lifecycle
) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        platform.a()
        lifecycle.removeObserver(this)
    }
}
