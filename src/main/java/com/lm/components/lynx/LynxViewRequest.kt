/*
 * Ties one Lynx container view to a host lifecycle and tears it down in release. release detaches
 * the lifecycle observer, removes the view from its parent, clears the state and pending queue,
 * and only then destroys the view. The inner observer maps resume and pause to onShow and onHide
 * and calls release on destroy.
 */
package com.lm.components.lynx

import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.lm.components.lynx.view.LynxContainerView
import com.zenlafen.tasm.n

class LynxViewRequest {

    var view: LynxContainerView? = null
        private set

    var requestState: LynxRequestState? = null
        private set

    private var lynxInstance: n? = null
    private var lifecycleListener: LynxLifecycleObserver? = null
    private lateinit var lifecycleOwner: LifecycleOwner
    private val pendingQueue: MutableList<Any> = mutableListOf()

    fun release() {
        // lifecycleOwner is read only when a listener exists, so a request with no observer can be
        // released before an owner is set.
        lifecycleListener?.let { listener ->
            lifecycleOwner.lifecycle.removeObserver(listener)
        }
        (view?.parent as? ViewGroup)?.removeView(view)
        lynxInstance = null
        requestState = null
        pendingQueue.clear()
        // onDestroy runs after the view has already left its parent.
        view?.onDestroy()
        view = null
    }

    private inner class LynxLifecycleObserver : LifecycleObserver {
        private var view: LynxContainerView? = null

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onHostResume() {
            view?.onShow()
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun onHostPause() {
            view?.onHide()
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onHostDestroy() {
            // Host destruction releases the whole outer request.
            this@LynxViewRequest.release()
        }
    }

    interface LynxRequestState

    companion object
}
