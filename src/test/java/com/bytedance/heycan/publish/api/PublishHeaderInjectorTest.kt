package com.bytedance.heycan.publish.api

import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.bytedance.heycan.R
import com.bytedance.heycan.publish.PublishTestHost
import com.bytedance.heycan.publish.PublishTestHost.waitUntil
import com.bytedance.heycan.publish.data.Media
import com.bytedance.heycan.publish.upload.task.PublishTaskManager
import com.bytedance.heycan.publish.upload.task.TaskData
import com.bytedance.heycan.task.TaskState
import com.bytedance.heycan.publish.upload.PublishUploadActivity
import com.bytedance.heycan.publish.upload.PublishUploadStatusView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PublishHeaderInjectorTest {

    /** A host screen with the header slot, as the home screens have it. */
    class HeaderHostActivity : FragmentActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.Heycan_AppTheme)
            super.onCreate(savedInstanceState)
            setContentView(FrameLayout(this).apply {
                addView(FrameLayout(context).apply { id = R.id.header_layout })
            })
        }
    }

    @After
    fun tearDown() {
        PublishTestHost.tearDown()
    }

    @Test
    fun statusViewGoesIntoTheHeaderOnceAndOpensTheQueue() {
        PublishTestHost.setUp()
        // the app's start restores the user's saved tasks in the background; marked done here, so a
        // late restore can't read back the task this test adds as a second, paused one
        PublishTaskManager.instance.savedTasksRestored = true
        val controller = Robolectric.buildActivity(HeaderHostActivity::class.java).setup()
        val activity = controller.get()
        val header = activity.findViewById<FrameLayout>(R.id.header_layout)!!
        assertEquals(1, header.childCount)
        val statusView = header.getChildAt(0) as PublishUploadStatusView

        // a restart does not add a second one
        controller.pause().stop().restart().start().resume()
        assertEquals(1, header.childCount)

        statusView.findViewById<android.view.View>(R.id.click_view)!!.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(PublishUploadActivity::class.java.name, next.component!!.className)
        // nothing to upload: hidden; a failed upload shows it
        assertEquals(android.view.View.GONE, statusView.visibility)
        val media = Media.create(PublishTestHost.imageFile(activity.application, "x.png").absolutePath, 0).apply { title = "x" }
        val task = TaskData(0, media)
        PublishTaskManager.instance.addTaskAt(task)
        PublishTaskManager.instance.startTask(task)
        waitUntil { task.state == TaskState.STATE_FAILED }
        assertEquals(android.view.View.VISIBLE, statusView.visibility)
    }
}
