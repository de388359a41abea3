/*
 * Detects foreground and background transitions by counting started activities, and relays every
 * activity lifecycle callback to added listeners. register installs one
 * ActivityLifecycleDispatcher on the Application. That dispatcher updates startedCount and
 * iterates the listeners list, both held by the enclosing object. In onActivityStarted and
 * onActivityStopped, the foreground or background callback runs before the per-activity callback.
 */
package com.lm.components.report

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

object ActivityLifeCycleManager {

  /**
   * Counts activities that have been started but not yet stopped; only the dispatcher changes it.
   */
  private var startedCount = 0
  /**
   * A copy-on-write list lets dispatch loops iterate a snapshot while addListener appends.
   */
  private val listeners: MutableList<LifecycleListener> = CopyOnWriteArrayList()

  fun register(application: Application?) {
    application?.registerActivityLifecycleCallbacks(
      ActivityLifecycleDispatcher(
      )
    )
  }

  /**
   * Null is ignored; adding the same listener twice makes it receive each callback twice.
   */
  fun addListener(listener: LifecycleListener?) {
    if (listener != null) {
      listeners.add(listener)
    }
  }

  class ActivityLifecycleDispatcher : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
      for (listener in listeners) {
        listener.onActivityCreated(activity, savedInstanceState)
      }
    }

    override fun onActivityStarted(activity: Activity) {
      // Example: the first activity starts, the count goes from 0 to 1 and onForeground fires;
      // when a second starts, the count is 2 and only onActivityStarted fires.
      startedCount++
      if (startedCount == 1) {
        ReportManager.logger?.info("yxcore-yxreport-ActivityLifeCycleManager", "go foreground")
        for (listener in listeners) {
          listener.onForeground()
        }
      }
      for (listener in listeners) {
        listener.onActivityStarted(activity)
      }
    }

    override fun onActivityResumed(activity: Activity) {
      for (listener in listeners) {
        if (activity != null) {
          listener.onActivityResumed(activity)
        }
      }
    }

    override fun onActivityPaused(activity: Activity) {
      for (listener in listeners) {
        listener.onActivityPaused(activity)
      }
    }

    override fun onActivityStopped(activity: Activity) {
      // Example: the last activity stops, the count goes from 1 to 0 and onBackground fires; any
      // count at or below zero also triggers it.
      startedCount--
      if (startedCount <= 0) {
        ReportManager.logger?.info("yxcore-yxreport-ActivityLifeCycleManager", "go background")
        for (listener in listeners) {
          listener.onBackground()
        }
      }
      for (listener in listeners) {
        listener.onActivityStopped(activity)
      }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
      for (listener in listeners) {
        listener.onActivitySaveInstanceState(activity, outState)
      }
    }

    override fun onActivityDestroyed(activity: Activity) {
      for (listener in listeners) {
        listener.onActivityDestroyed(activity)
      }
    }
  }


  /**
   * Empty default bodies let subclasses override just the callbacks they use.
   */
  abstract class LifecycleListener : Application.ActivityLifecycleCallbacks {

    open fun onForeground() {}

    open fun onBackground() {}

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

  }
}
