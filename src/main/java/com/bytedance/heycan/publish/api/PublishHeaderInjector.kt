/*
 * Adds a PublishUploadStatusView into each started activity with an empty header_layout
 * FrameLayout, and sets the system status bar from that view's current visibility.
 */
package com.bytedance.heycan.publish.api

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.bytedance.heycan.R
import com.bytedance.heycan.publish.upload.PublishUploadStatusView
import com.bytedance.heycan.ui.util.hideStatusBar
import com.bytedance.heycan.ui.util.showStatusBar

class PublishHeaderInjector : Application.ActivityLifecycleCallbacks {

    /**
     * Runs on every start, including returns from background; childCount == 0 stops a second
     * insert, and activities without header_layout get null and are skipped.
     */
    override fun onActivityStarted(activity: Activity) {
        val headerView = activity.findViewById<FrameLayout>(R.id.header_layout)
        if (headerView != null && headerView.childCount == 0) {
            val statusView = PublishUploadStatusView(activity, null)
            headerView.addView(statusView)
            // Visibility is read once, at insertion; a LiveData with no value yet gives null,
            // which takes the showStatusBar branch.
            val value = statusView.visibilityLiveData.value
            if (value == null || value != View.VISIBLE) {
                // The status bar is shown unless the upload status view is visible
                showStatusBar(activity)
            } else {
                hideStatusBar(activity)
            }
        }
    }

    /**
     * The remaining callbacks exist only to satisfy the interface and do nothing.
     */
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

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }
}
