package com.bytedance.heycan.publish.upload.task

import android.app.Application
import com.bytedance.heycan.executor.ExecutorGraph
import com.bytedance.heycan.executor.SyncTaskExecutor
import com.bytedance.heycan.publish.PublishTestHost
import com.bytedance.heycan.publish.PublishTestHost.waitUntil
import com.bytedance.heycan.publish.api.PublishConfig
import com.bytedance.heycan.publish.data.Media
import com.bytedance.heycan.publish.upload.task.executor.PublishTaskExecutor
import com.bytedance.heycan.task.TaskState
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class PublishTaskManagerTest {

    @After
    fun tearDown() {
        PublishTestHost.tearDown()
    }

    /**
     * The host, with the account's saved tasks resumed before the test publishes: the app's start
     * resumes them from the main looper, and a resume in the middle of the test would take up its task.
     */
    private fun setUp(): Application {
        val app = PublishTestHost.setUp()
        val resumed = PublishTaskManager.instance.resumeSavedTasks()
        waitUntil { resumed.isCompleted }
        return app
    }

    /**
     * Fetches the server's post list and counts its entries, so before + 1 afterwards means
     * exactly one post was created and an equal count means none was.
     */
    private fun postedCount() = JSONArray(URL(PublishTestHost.server.baseUrl() + "/artist/v1/post/list").readText()).length()

    /**
     * Returns the same TaskData the manager runs, so the caller can poll its state and read its
     * job while the manager updates them.
     */
    private fun publish(media: Media): TaskData {
        val task = TaskData(media.type, media)
        PublishTaskManager.instance.addTaskAt(task)
        PublishTaskManager.instance.startTask(task)
        return task
    }

    @Test
    fun sequenceSettingRunsTheStepsOneAfterAnotherToTheSamePost() {
        val app = setUp()
        PublishConfig.getConfig = { _, name ->
            if (name == "task_executor_factory") JSONObject().put("impl", "sequence") else JSONObject()
        }
        val before = postedCount()
        val task = publish(Media.create(PublishTestHost.imageFile(app, "seq.png").absolutePath, 0).apply {
            title = "in sequence"
            tags = listOf("seq")
        })

        waitUntil { task.state == TaskState.STATE_SUCCESS }
        assertTrue(task.job is SyncTaskExecutor)
        assertEquals(before + 1, postedCount())
        assertEquals(listOf("seq.png"), PublishTestHost.uploaded.map { File(it).name })
    }

    @Test
    fun aFileThatIsGoneFailsTheTaskWithoutPosting() {
        val app = setUp()
        val before = postedCount()
        val file = PublishTestHost.imageFile(app, "gone.png")
        val task = publish(Media.create(file.absolutePath, 0).apply {
            title = "gone"
            tags = listOf("gone")
        })
        // The file is deleted only after the task has been started, so the failure comes from the
        // run finding the file gone and not from Media.create.
        file.delete()

        waitUntil { task.state == TaskState.STATE_FAILED }
        assertTrue(task.job is ExecutorGraph)
        assertEquals(before, postedCount())
        // The failed task is kept by the manager: getTasks(0, 1) returns it as the only entry.
        assertEquals(listOf(task), PublishTaskManager.instance.getTasks(0, 1))
        assertEquals(1, PublishTaskManager.instance.status)
    }

    @Test
    fun aPublishDeletesItsOwnTempFilesButNotThoseOfAKeyThatHoldsItsKey() {
        val app = setUp()
        val media = Media.create(PublishTestHost.imageFile(app, "own.png").absolutePath, 0).apply { key = 12 }
        val temp = File(app.filesDir, "upload_temp").apply { mkdirs() }
        val own = File(temp, "12_cover.jpg").apply { writeText("own") }
        // With key 12, the name 123.mp4 begins with the same digits yet must survive, while
        // 12_cover.jpg is removed.
        val other = File(temp, "123.mp4").apply { writeText("other") }

        // deleteTempFiles is called directly on a fresh executor, without running the task, so
        // only its choice of files is exercised.
        PublishTaskExecutor(TaskData(media.type, media)).deleteTempFiles(media)
        assertFalse(own.exists())
        assertTrue(other.exists())
    }
}
