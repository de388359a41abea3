package com.bytedance.heycan.publish.api

import com.bytedance.heycan.publish.PublishTestHost
import com.bytedance.heycan.publish.PublishTestHost.waitUntil
import com.bytedance.heycan.publish.data.Media
import com.bytedance.heycan.publish.upload.task.PublishTaskDatabaseListener
import com.bytedance.heycan.publish.upload.task.PublishTaskManager
import com.bytedance.heycan.publish.upload.task.TaskData
import com.bytedance.heycan.task.TaskState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PublishTaskRegistryTest {

    @After
    fun tearDown() {
        PublishTestHost.tearDown()
    }

    @Test
    fun initializeRestoresTheUsersSavedTasksAndCountsThem() {
        val app = PublishTestHost.setUp()
        // a failed sticker and a pending one were saved by an earlier run for this user
        val saved = PublishTaskDatabaseListener(PublishTestHost.userId)
        val failed = Media.create(PublishTestHost.imageFile(app, "a.png").absolutePath, 0).apply { title = "a"; tags = listOf("x") }
        val pending = Media.create(PublishTestHost.imageFile(app, "b.png").absolutePath, 0).apply { title = "b"; tags = listOf("y") }
        saved.onTaskAdded(TaskData(0, failed), 1)
        saved.onTaskAdded(TaskData(0, pending), 0)
        saved.database.close()

        PublishConfig.createBuilder(app).enable().initialize()

        // the counts are the registry's own (kept from an earlier start): wait for the tasks themselves
        val manager = PublishTaskManager.instance
        waitUntil { manager.getTasks(0, 0).size + manager.getTasks(0, 1).size == 2 && PublishTaskRegistry.getTaskCountLiveData().value == 2 }
        assertEquals(listOf("a"), manager.getTasks(0, 1).map { it.data.title })
        assertEquals(listOf("b"), manager.getTasks(0, 0).map { it.data.title })
        // restored tasks wait for the queue screen: the pending one is not started
        assertEquals(TaskState.STATE_PAUSE, manager.getTasks(0, 0).single().state)
        assertEquals(2, PublishTaskRegistry.getUploadingCountLiveData().value)
    }
}
