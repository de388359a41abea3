/*
 * Runs the upload queue screen against the test server in PublishTestHost. Medias from a bare
 * activity are passed to goToUpload, become tasks in PublishTaskManager, and are uploaded and
 * posted. Tasks sit in three lists by index: 0 for publishing, 1 for failed and 2 for published.
 * Each task's saved row records the same index. Uploads run in the background, so tests wait on
 * task states with waitUntil and read rows through a list they lay out by hand. Held uploads stay
 * in progress until release, so tests can pause, delete or reopen while a task runs.
 */
package com.bytedance.heycan.publish.upload

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.heycan.R
import com.bytedance.heycan.publish.PublishTestHost
import com.bytedance.heycan.publish.PublishTestHost.waitUntil
import com.bytedance.heycan.publish.api.PublishConfig
import com.bytedance.heycan.publish.data.Media
import com.bytedance.heycan.publish.upload.task.PublishTaskManager
import com.bytedance.heycan.publish.upload.task.TaskData
import com.bytedance.heycan.task.TaskState
import com.bytedance.heycan.ui.view.checkbox.AnimatedCheckBox
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class PublishUploadActivityTest {

    /**
     * The host is set up lazily, and setUp touches it so it is ready before each test.
     */
    private val app by lazy { PublishTestHost.setUp() }

    @Before
    fun setUp() {
        app
    }

    @After
    fun tearDown() {
        PublishTestHost.tearDown()
    }

    private fun sticker(name: String, title: String, tags: List<String>) =
        Media.create(PublishTestHost.imageFile(app, name).absolutePath, 0).apply {
            this.title = title
            this.tags = tags
        }

    /** The edit screen hands its media to goToUpload; the queue screen opens on it. */
    private fun openQueue(vararg medias: Media): PublishUploadActivity {
        // A bare activity with type 0 on its intent takes the place of the edit screen.
        val editor = Robolectric.buildActivity(Activity::class.java, Intent().putExtra("type", 0)).setup().get()
        PublishConfig.goToUpload(editor, arrayListOf(*medias))
        // goToUpload started the queue screen; its intent is taken from the editor and used to
        // build the real activity.
        val intent = shadowOf(editor).nextStartedActivity
        return Robolectric.buildActivity(PublishUploadActivity::class.java, intent).setup().get()
    }

    /**
     * Reads the works posted to the test server so far, as a JSON array.
     */
    private fun postedWorks() = JSONArray(URL(PublishTestHost.server.baseUrl() + "/artist/v1/post/list").readText())

    @Test
    fun stickerFromTheEditScreenIsUploadedPostedAndListedAsPublished() {
        // The server's list may already hold works, so the test counts only how much it grows.
        val before = postedWorks().length()
        val media = sticker("cat.png", "my cat", listOf("cat", "cute"))

        val activity = openQueue(media)
        // The single task, in whichever of the three lists it sits.
        val task = (0..2).flatMap { PublishTaskManager.instance.getTasks(0, it) }.single()
        waitUntil { task.state == TaskState.STATE_SUCCESS }

        val works = postedWorks()
        assertEquals(before + 1, works.length())
        // The new work is the last one listed.
        val work = works.getJSONObject(works.length() - 1)
        assertEquals("sticker", work.getString("type"))
        assertEquals("my cat", work.getString("title"))
        assertEquals("cute", work.getJSONArray("tags").getString(1))
        assertEquals("tos-cat.png", work.getJSONObject("icon").getString("image_uri"))
        // The task's result carries the resource id under which the server listed the work.
        assertEquals(work.getString("resource_id"), task.result!!.resourceId)
        // the profile page hears of the new material
        assertEquals("materialUploadCompleted", PublishTestHost.profileEvents.single().first)
        // the task moved to the success list, and so did its saved row
        assertEquals(listOf(task), PublishTaskManager.instance.getTasks(0, 2))
        val row = PublishTaskManager.instance.databaseListener.database.publishDao().getAll().single()
        // The saved row followed the task to list 2.
        assertEquals(2, row.index)
        // the sticker page lists it under "Published"
        waitUntil {
            val list = activity.categories[0].view!!.findViewById<RecyclerView>(R.id.list_recycler)!!
            // The sticker page's list shows four items once the task is listed as published.
            list.adapter!!.itemCount == 4
        }
    }

    /** The queue with one sticker whose upload the server holds open: it stays publishing. */
    private fun openHeldUpload(name: String): Pair<PublishUploadActivity, TaskData> {
        // Marks the file so the test server holds its upload open until release is called.
        PublishTestHost.held.add("$name.png")
        val activity = openQueue(sticker("$name.png", "my $name", listOf(name)))
        val task = (0..2).flatMap { PublishTaskManager.instance.getTasks(0, it) }.single()
        waitUntil { task.state == TaskState.STATE_PROCESSING }
        return activity to task
    }

    /** The row views of the sticker page once it has laid out its list. */
    private fun stickerRows(activity: PublishUploadActivity): RecyclerView {
        val list = activity.categories[0].view!!.findViewById<RecyclerView>(R.id.list_recycler)!!
        // Measures and lays out the list at 1080 by 1920, so that view holders exist for
        // findViewHolderForAdapterPosition.
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        return list
    }

    @Test
    fun rejectedPostIsListedAsFailedAndRetryAllPublishesItOnceMended() {
        // the server takes no work without a tag
        val media = sticker("dog.png", "my dog", emptyList())

        val activity = openQueue(media)
        val task = (0..2).flatMap { PublishTaskManager.instance.getTasks(0, it) }.single()
        waitUntil { task.state == TaskState.STATE_FAILED }
        assertEquals(listOf(task), PublishTaskManager.instance.getTasks(0, 1))
        assertEquals(1, PublishTaskManager.instance.databaseListener.database.publishDao().getAll().single().index)
        // The manager reports status 1 at this point, and 2 once the task has been published.
        assertEquals(1, PublishTaskManager.instance.status)

        // rows: publishing title, failed title, the failed task, published title
        media.tags = listOf("dog")
        // The tags are mended first, then the list is laid out again after the wait, so holders
        // exist for all four rows.
        var rows = stickerRows(activity)
        waitUntil { rows.adapter!!.itemCount == 4 }
        rows = stickerRows(activity)
        // Row 1 is the failed list's title, and its operation button retries the failed tasks.
        val failedTitle = rows.findViewHolderForAdapterPosition(1)!!.itemView
        failedTitle.findViewById<Button>(R.id.operation_button)!!.performClick()

        waitUntil { task.state == TaskState.STATE_SUCCESS }
        assertEquals(listOf(task), PublishTaskManager.instance.getTasks(0, 2))
        // The retried post carries the tag that was set after the failure.
        assertEquals("dog", postedWorks().let { it.getJSONObject(it.length() - 1) }.getJSONArray("tags").getString(0))
        assertEquals(2, PublishTaskManager.instance.status)
    }

    @Test
    fun manageModeDeletesTheCheckedTasksAndTheirSavedRows() {
        val media = sticker("owl.png", "my owl", emptyList())
        val activity = openQueue(media)
        val task = (0..2).flatMap { PublishTaskManager.instance.getTasks(0, it) }.single()
        waitUntil { task.state == TaskState.STATE_FAILED }

        // "Manage" shows the check boxes; checking the failed row enables delete
        activity.viewModel.toggleExpanded()
        var rows = stickerRows(activity)
        waitUntil { rows.adapter!!.itemCount == 4 }
        rows = stickerRows(activity)
        // a long press checks the row and a second one unchecks it again (each once the box's
        // animation is over)
        val row = rows.findViewHolderForAdapterPosition(2)!!.itemView
        val box = row.findViewById<AnimatedCheckBox>(R.id.checkBox)!!
        // Each press waits until the check box's animation has ended before the next one.
        row.performLongClick()
        assertTrue(task.checked)
        waitUntil { !box.toggling }
        row.performLongClick()
        assertFalse(task.checked)
        waitUntil { !box.toggling }
        row.performClick()
        assertTrue(task.checked)
        // hasChecked turns true once a task is checked.
        assertEquals(true, activity.viewModel.hasChecked.value)

        // In manage mode the submit button deletes the checked tasks.
        activity.binding.submitButton.performClick()
        waitUntil { PublishTaskManager.instance.getTasks(0, 1).isEmpty() }
        // Deleting a task also removes its saved row.
        assertTrue(PublishTaskManager.instance.databaseListener.database.publishDao().getAll().isEmpty())
    }

    @Test
    fun manageModeShowsEachRowsCheckBoxInTheSpaceItsContentLeaves() {
        val activity = openQueue(sticker("yak.png", "my yak", emptyList()))
        val task = (0..2).flatMap { PublishTaskManager.instance.getTasks(0, it) }.single()
        waitUntil { task.state == TaskState.STATE_FAILED }
        var rows = stickerRows(activity)
        waitUntil { rows.adapter!!.itemCount == 4 }
        rows = stickerRows(activity)
        val row = rows.findViewHolderForAdapterPosition(2)!!.itemView
        val box = row.findViewById<CheckBox>(R.id.checkBox)!!

        activity.viewModel.toggleExpanded()
        // Waits for the box to fade and scale in and for the row's content to slide over, which
        // shows as a negative scrollX.
        waitUntil { box.alpha == 1f && box.scaleX == 1f && row.scrollX < 0 }
        // In the check that follows, box.left - row.scrollX gives the box's left edge in the row's
        // own visible frame.
        assertTrue(box.isShown)
        // on the row, left of the cover that the content slid away with
        assertTrue(box.left - row.scrollX >= 0 && box.right <= row.findViewById<View>(R.id.cover_image)!!.left)
        box.performClick()
        assertTrue(task.checked)

        activity.viewModel.toggleExpanded()
        // Leaving manage mode hides the box, scrolls the content back and unchecks the task.
        waitUntil { box.alpha == 0f && row.scrollX == 0 }
        assertFalse(task.checked)
    }

    @Test
    fun aPublishingTaskDeletedInManageModeIsNotStartedAgain() {
        val (activity, task) = openHeldUpload("eel")

        activity.viewModel.toggleExpanded()
        // Entering manage mode pauses the running upload.
        waitUntil { task.state == TaskState.STATE_PAUSE }
        var rows = stickerRows(activity)
        waitUntil { rows.adapter!!.itemCount == 4 }
        rows = stickerRows(activity)
        // Row 1 is the held task, under the publishing title.
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        activity.binding.submitButton.performClick()
        waitUntil { PublishTaskManager.instance.getTasks(0, 0).isEmpty() && activity.viewModel.expandedState.value == false }
        // Runs any work left on the main looper, so a posted restart would already have happened.
        shadowOf(Looper.getMainLooper()).idle()

        // leaving Manage mode starts again only the tasks still listed
        assertEquals(TaskState.STATE_PAUSE, task.state)
        // The deleted task is neither running nor waiting.
        assertTrue(PublishTaskManager.instance.executingTasks.isEmpty() && PublishTaskManager.instance.waitingTasks.isEmpty())
    }

    @Test
    fun theQueueOpenedFromElsewhereShowsThePageOfTheUploadsRunning() {
        openHeldUpload("fox")

        // as the home's publish list opens it, with no page asked for
        val again = Robolectric.buildActivity(PublishUploadActivity::class.java, Intent(app, PublishUploadActivity::class.java)).setup().get()
        // The queue is opened with a plain intent and no page extra. Page 0, the sticker page
        // where the held upload runs, is shown.
        assertEquals(0, again.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager)!!.currentItem)
        // Lets the held upload finish.
        PublishTestHost.release()
    }

    @Test
    fun rowButtonPausesAnUploadAndContinuesIt() {
        val (activity, task) = openHeldUpload("bird")

        var rows = stickerRows(activity)
        waitUntil { rows.adapter!!.itemCount == 4 }
        rows = stickerRows(activity)
        // Row 1 is the running task; its publish button pauses it and then resumes it.
        val button = rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<Button>(R.id.publish_button)!!
        button.performClick()
        waitUntil { task.state == TaskState.STATE_PAUSE }
        // A paused task stays in the publishing list.
        assertEquals(listOf(task), PublishTaskManager.instance.getTasks(0, 0))

        button.performClick()
        waitUntil { task.state == TaskState.STATE_PROCESSING }
        // Once the server is released, the upload completes and the task moves to list 2.
        PublishTestHost.release()
        waitUntil { task.state == TaskState.STATE_SUCCESS }
        assertEquals(listOf(task), PublishTaskManager.instance.getTasks(0, 2))
    }
}
