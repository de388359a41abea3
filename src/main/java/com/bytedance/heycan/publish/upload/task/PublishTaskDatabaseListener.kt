/*
 * Mirrors the task list into a Room database, one per scene, named publish_db_ followed by the
 * scene number. Each TaskStore callback turns the task's Media into a MediaEntity, with its list
 * position, and inserts, updates or deletes it. The database opens lazily on the first callback.
 * Because main-thread queries are allowed, these writes run synchronously on whatever thread the
 * task manager calls from.
 */
package com.bytedance.heycan.publish.upload.task

import androidx.room.Room
import com.bytedance.heycan.publish.api.PublishConfig
import com.bytedance.heycan.publish.data.Media
import com.bytedance.heycan.publish.db.MediaEntity
import com.bytedance.heycan.publish.db.PublishDatabase
import com.bytedance.heycan.task.TaskManager

class PublishTaskDatabaseListener(scene: Long) : TaskManager.TaskStore<Media, PublishResult, TaskData> {

    private val databaseLazy = lazy {
        // Migrations cover 1 to 2, 1 to 3 and 2 to 3, so older stored databases can be upgraded on
        // open.
        Room.databaseBuilder(PublishConfig.application, PublishDatabase::class.java, "publish_db_$scene")
                .allowMainThreadQueries().addMigrations(PublishDatabase.MIGRATION_1_2)
                .addMigrations(PublishDatabase.MIGRATION_1_3)
                .addMigrations(PublishDatabase.MIGRATION_2_3)
                .build()
    }

    val database: PublishDatabase
        get() = databaseLazy.value

    override fun onTaskAdded(taskData: TaskData, position: Int) {
        database.publishDao().insert(MediaEntity.fromMedia(taskData.data, position))
    }

    override fun onTaskRemoved(taskData: TaskData) {
        // Removal gets no position, so 0 is passed when building the entity.
        database.publishDao().delete(MediaEntity.fromMedia(taskData.data, 0))
    }

    override fun onTaskListChanged(taskData: TaskData, position: Int) {
        database.publishDao().update(MediaEntity.fromMedia(taskData.data, position))
    }
}
