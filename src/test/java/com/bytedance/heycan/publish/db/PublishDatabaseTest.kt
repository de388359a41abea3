/*
 * Checks the Room database that saves upload tasks. A Media becomes a MediaEntity tagged with its
 * list index, is written through the DAO, and comes back through toMedia with the same fields. The
 * first test runs against an in-memory database that allows main-thread queries, so the DAO can be
 * called directly. The second builds a version-one file by hand with raw SQLite and has Room open
 * it through the registered migrations, so rows kept by that schema must still load.
 */
package com.bytedance.heycan.publish.db

import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import com.bytedance.heycan.publish.data.Media
import com.bytedance.heycan.publish.data.Video
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import android.content.Context

@RunWith(RobolectricTestRunner::class)
class PublishDatabaseTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun savedTaskComesBackAsTheSameMediaAndReplacesByKey() {
        val db = Room.inMemoryDatabaseBuilder(context, PublishDatabase::class.java)
            .allowMainThreadQueries().build()
        val dao = db.publishDao()
        val video = (Media.create("/sdcard/clip.mp4", 1) as Video).apply {
            title = "my clip"
            tags = listOf("cat", "funny")
            selected = true
            thumbPath = "/sdcard/clip_cover.jpg"
        }

        // The second argument is the list index the row records; the later check of index 1 shows
        // that the second insert won.
        dao.insert(MediaEntity.fromMedia(video, 0))
        // the same key again (the task moved to the failed list) replaces the row
        dao.insert(MediaEntity.fromMedia(video, 1))

        // Only one row remains, so an insert under an existing key replaces the row instead of
        // adding one.
        val rows = dao.getAll()
        assertEquals(1, rows.size)
        assertEquals(1, rows[0].index)
        val restored = rows[0].toMedia() as Video
        assertEquals(video.key, restored.key)
        assertEquals("/sdcard/clip.mp4", restored.path)
        assertEquals("my clip", restored.title)
        assertEquals(listOf("cat", "funny"), restored.tags)
        assertTrue(restored.selected)
        assertEquals("/sdcard/clip_cover.jpg", restored.thumbPath)
        // The video had no metadata set, so none comes back.
        assertNull(restored.metadata)

        dao.delete(rows[0])
        assertTrue(dao.getAll().isEmpty())

        // a media without tags comes back without tags
        dao.insert(MediaEntity.fromMedia(Media.create("/sdcard/a.png", 0), 0))
        assertEquals(emptyList<String>(), dao.getAll().single().toMedia().tags)
        db.close()
    }

    @Test
    fun versionOneFileOpensAfterMigrationWithItsRows() {
        val name = "publish_db_42"
        // Removes any file left by an earlier run, so the hand-built version-one schema is created
        // fresh.
        context.deleteDatabase(name)
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(name).apply { parentFile?.mkdirs() }, null).use {
            it.execSQL("CREATE TABLE IF NOT EXISTS `MediaEntity` (`mediaId` INTEGER NOT NULL, `title` TEXT NOT NULL, `mediaType` INTEGER NOT NULL, `path` TEXT NOT NULL, `enabled` INTEGER NOT NULL, `tags` TEXT NOT NULL, `source` TEXT NOT NULL, `index` INTEGER NOT NULL, PRIMARY KEY(`mediaId`))")
            it.execSQL("INSERT INTO MediaEntity VALUES (?, ?, ?, ?, ?, ?, ?, ?)", arrayOf<Any>(7L, "/sdcard/a.png", 0, "sticker", 0, "hi", "", 2))
            // The file's user version tells Room which migrations it has to run when it opens the
            // file.
            it.version = 1
        }

        // All three migrations are registered, so Room has a route up from version one whether it
        // steps through version two or jumps directly.
        val db = Room.databaseBuilder(context, PublishDatabase::class.java, name).allowMainThreadQueries()
            .addMigrations(PublishDatabase.MIGRATION_1_2, PublishDatabase.MIGRATION_2_3, PublishDatabase.MIGRATION_1_3)
            .build()
        val media = db.publishDao().getAll().single().toMedia()
        assertEquals(7L, media.key)
        assertEquals("/sdcard/a.png", media.path)
        assertEquals("sticker", media.title)
        assertFalse(media.selected)
        db.close()
    }
}
