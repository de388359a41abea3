/*
 * Banner for the overall publish upload status: a coloured background, a text, and either a
 * progress bar or a result icon. While attached it registers a StatusRenderer with the shared task
 * manager; each status callback redraws the banner and recomputes whether it should show. That
 * result goes into visibilityLiveData, whose observer copies it onto this view's visibility. A tap
 * opens the upload activity. The context must be an Activity for the status-bar inset and a
 * FragmentActivity for the observer.
 */
package com.bytedance.heycan.publish.upload

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.bytedance.heycan.R
import com.bytedance.heycan.publish.upload.task.PublishTaskManager
import com.bytedance.heycan.task.STATE_PENDING
import com.bytedance.heycan.task.TaskState
import com.bytedance.heycan.ui.util.getStatusBarHeight

class PublishUploadStatusView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    companion object {
    }

    /**
     * Holds View.VISIBLE or View.GONE; set at construction and after every status callback.
     */
    val visibilityLiveData = MutableLiveData<Int>()

    val bgView: View
    val statusText: TextView
    val statusImage: ImageView
    val progressBar: ProgressBar
    private val clickView: View

    /**
     * Kept in a field so the same instance is added on attach and removed on detach.
     */
    private val statusRenderer = StatusRenderer()

    private val visibilityObserver = Observer<Int> { visibility = it }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_publishing_status_view, this)
        setBackgroundColor(Color.WHITE)

        bgView = findViewById<View>(R.id.bg_view)!!
        statusText = findViewById<TextView>(R.id.status_text)!!
        statusImage = findViewById<ImageView>(R.id.status_image)!!
        progressBar = findViewById<ProgressBar>(R.id.progress_bar)!!
        clickView = findViewById<View>(R.id.click_view)!!

        (statusText.layoutParams as ConstraintLayout.LayoutParams).topMargin = getStatusBarHeight(context as Activity)
        // Shows the uploading colour until the first status callback arrives.
        bgView.setBackgroundColor(resources.getColor(R.color.uploading))

        // Set before any observer exists; LiveData hands the latest value to the observer once it
        // is registered after attach.
        visibilityLiveData.value = computeVisibility()

        clickView.setOnClickListener {
            // Starts the upload screen from this view's context.
            val intent = Intent(context, PublishUploadActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Hidden at status 2, or at status 0 when every task of group 0 is paused
     */
    private fun computeVisibility(): Int {
        val status = PublishTaskManager.instance.status
        return if (status == 2) {
            View.GONE
        } else {
            if (PublishTaskManager.instance.status == 0) {
                var allPaused = true
                // Scans pending tasks of types 0, 1 and 2 and stops at the first one that is not
                // paused. With no pending tasks at all, allPaused stays true and the banner hides.
                // Example: one paused and one processing task of type 1 gives VISIBLE.
                for (type in 0 until 3) {
                    for (task in PublishTaskManager.instance.getTasks(type, STATE_PENDING)) {
                        if (task.state != TaskState.STATE_PAUSE) {
                            allPaused = false
                            break
                        }
                    }
                    // Leaves the outer loop too, once an unpaused task has been found.
                    if (!allPaused) {
                        break
                    }
                }
                if (allPaused) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            } else {
                View.VISIBLE
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Needs a FragmentActivity context; updates follow the activity's lifecycle while this
        // view is attached.
        visibilityLiveData.observe(context as FragmentActivity, visibilityObserver)
        // Status callbacks arrive through the renderer only while the view is attached.
        PublishTaskManager.instance.addStatusListener(statusRenderer)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The observer is bound to the activity's lifecycle, which can outlive this view, so it is
        // removed here explicitly.
        visibilityLiveData.removeObserver(visibilityObserver)
        PublishTaskManager.instance.removeStatusListener(statusRenderer)
    }

    private inner class StatusRenderer : (Int) -> Unit {

        /**
         * The banner is redrawn first, then its visibility is recomputed from the manager's
         * current state.
         */
        override fun invoke(status: Int) {
            render(status)
            visibilityLiveData.value = computeVisibility()
        }

        fun render(status: Int) {
            // A status other than 0, 1 or 2 leaves the banner as it was. Status 2 draws the
            // success look, but computeVisibility returns GONE for it.
            when (status) {
                0 -> {
                    bgView.setBackgroundColor(resources.getColor(R.color.uploading))
                    statusText.text = resources.getText(R.string.uploading_tips_short)
                    progressBar.visibility = View.VISIBLE
                    statusImage.visibility = View.GONE
                }
                2 -> {
                    bgView.setBackgroundColor(resources.getColor(R.color.upload_success))
                    statusText.text = resources.getText(R.string.upload_success_tips)
                    progressBar.visibility = View.GONE
                    statusImage.visibility = View.VISIBLE
                    statusImage.setImageResource(R.drawable.ic_upload_success)
                }
                1 -> {
                    bgView.setBackgroundColor(resources.getColor(R.color.upload_failed))
                    statusText.text = resources.getText(R.string.upload_failed_tips)
                    progressBar.visibility = View.GONE
                    statusImage.visibility = View.VISIBLE
                    statusImage.setImageResource(R.drawable.ic_upload_failed)
                }
            }
        }

    }

}
