package com.bytedance.heycan.ui.event

import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * LiveData that delivers a dispatched value once. Observers that (re)subscribe after the dispatch
 * settles get nothing, so stale events are not replayed.
 */
class SingleLiveEvent<T> : LiveData<T>(), Handler.Callback {

  private val handler = Handler(Looper.getMainLooper(), this)

  // Set when a value is dispatched; cleared on the main looper after observers were notified.
  private var pending = false

  /**
   * Main thread only, since setValue is used. A null value is allowed.
   */
  fun dispatchValue(value: T? = null) {
    pending = true
    setValue(value)
  }

  /**
   * Any thread. The value reaches observers later, on the main looper; a clear still queued from
   * an earlier dispatch runs before it, so it cannot swallow this one.
   */
  fun postDispatchValue(value: T? = null) {
    handler.post { dispatchValue(value) }
  }

  override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
    super.observe(owner, object : Observer<T> {
      override fun onChanged(t: T?) {
        if (pending) {
          // Only one clear is queued. It runs after every active observer of this dispatch has
          // been notified.
          // The clear is message 1, so it never removes a dispatch posted as a runnable.
          handler.removeMessages(1)
          handler.sendEmptyMessage(1)
          observer.onChanged(t)
        }
      }
    })
  }

  /**
   * Observes for the signal only; the value is ignored.
   */
  fun observeAction(owner: LifecycleOwner, observer: () -> Unit) {
    observe(owner, ActionObserver(observer))
  }

  override fun handleMessage(msg: Message): Boolean {
    if (msg.what == 1) {
      pending = false
    }
    return true
  }
}
