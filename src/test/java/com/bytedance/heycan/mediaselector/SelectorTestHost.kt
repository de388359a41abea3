/*
 * Prepares the selector for each test. It grants storage read access, installs an in-memory media
 * provider under the media authority, and configures SelectorConfig with a toast recorder, a
 * silent logger and dialogs that confirm at once. It also clears cached repositories and folders
 * and swaps in this area's data binding mapper. Tests then create files with mediaFile, register
 * them with insert, and use waitUntil to let the main looper and background loads advance; setUp
 * must run before each test and tearDown after it, since the mapper override and the reset fields
 * are static.
 */
package com.bytedance.heycan.mediaselector

import android.Manifest
import android.app.Application
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.MediaStore
import androidx.databinding.DataBinderMapper
import androidx.databinding.DataBindingUtil
import org.robolectric.RuntimeEnvironment
import com.bytedance.heycan.mediaselector.config.Logger2
import com.bytedance.heycan.mediaselector.config.SelectorConfig
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * What the selector's tests share: the phone's media table (a "media" provider whose rows are the
 * ones a test inserts), the selector configured as the app's initializer configures it, the
 * binding mappers of this area, and a wait for the background loads.
 */
object SelectorTestHost {
    /**
     * Holds every toast text the selector shows, in order, and is cleared in setUp.
     */
    val toasts = ArrayList<String>()

    fun setUp(): Application {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        Robolectric.setupContentProvider(MediaTable::class.java, MediaStore.AUTHORITY)
        toasts.clear()
        SelectorConfig.init(app)
            .setToast { _, text -> toasts.add(text) }
            .setLogger(object : Logger2 {
                override fun logInfo(tag: String, msg: String) {}
                override fun logError(tag: String, msg: String) {}
            })
            .setProviderKey(app.packageName + ".provider")
            .setDisableTagText("imported")
            .setCreateLoadingDialog { activity, text -> android.app.ProgressDialog(activity).apply { setMessage(text) } }
            .setShowConfirmDialog { _, _, _, _, _, onPositive, _ -> onPositive() }
        // the repositories keep the first context they are given; each test has its own app
        listOf(ImageRepository::class.java, VideoRepository::class.java).forEach {
            // Clearing the static instance field makes the next use create a repository bound to
            // this test's app.
            it.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        // Folders left in this static list by an earlier test would otherwise show up in this one.
        MediaSelectorViewModel.allMediaDirs = arrayListOf()
        // DataBindingUtil's private mappers field is replaced so that only this mapper is
        // consulted, and tearDown sets it back to null.
        mappers().set(null, arrayListOf<DataBinderMapper>(MediaSelectorBinderMapper()))
        return app
    }

    fun tearDown() {
        mappers().set(null, null)
    }

    private fun mappers() = DataBindingUtil::class.java.getDeclaredField("mappers").apply { isAccessible = true }

    /** A file of the given size under the app's files, as a photo or video the phone holds. */
    fun mediaFile(app: Application, dir: String, name: String, bytes: Int = 64): File =
        File(File(app.filesDir, dir).apply { mkdirs() }, name).apply { writeBytes(ByteArray(bytes) { it.toByte() }) }

    /**
     * modified goes into both date columns, and the newest-first order the tests expect follows
     * it; duration is in milliseconds, matching the tests' 60 000 ms limit.
     */
    fun insert(app: Application, table: Uri, file: File, mime: String, modified: Long, duration: Long = 0, width: Int = 100, height: Int = 100) {
        app.contentResolver.insert(table, ContentValues().apply {
            put(MediaStore.MediaColumns.DATA, file.absolutePath)
            put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            put(MediaStore.MediaColumns.MIME_TYPE, mime)
            put(MediaStore.MediaColumns.SIZE, file.length())
            put(MediaStore.MediaColumns.WIDTH, width)
            put(MediaStore.MediaColumns.HEIGHT, height)
            put(MediaStore.MediaColumns.DATE_MODIFIED, modified)
            put(MediaStore.MediaColumns.DATE_ADDED, modified)
            put(MediaStore.MediaColumns.DURATION, duration)
        })
    }

    /** Runs the main looper and lets background work go on until the condition holds. */
    fun waitUntil(condition: () -> Boolean) {
        // The deadline is ten seconds of real time, after which check throws IllegalStateException
        // with the message timed out.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Advances the looper clock by 50 ms to run messages that are due, then sleeps 10 ms
            // of real time so background threads can post results.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        // One final idle drains what the last step posted, and this idle is all that a condition
        // of true amounts to.
        ShadowLooper.idleMainLooper()
    }

    /** The media provider: one SQLite table per content path (images, video, audio). */
    class MediaTable : ContentProvider() {
        /**
         * The database is created in memory for each provider instance, so its rows last only as
         * long as the provider.
         */
        private lateinit var db: SQLiteDatabase

        override fun onCreate(): Boolean {
            db = SQLiteDatabase.create(null)
            return true
        }

        private fun table(uri: Uri): String {
            val name = uri.pathSegments.take(3).joinToString("_")
            // Each table is created the first time its path is used, so a query before any insert
            // returns an empty cursor rather than failing.
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS $name (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, " +
                    "title TEXT, mime_type TEXT, _size INTEGER, width INTEGER, height INTEGER, " +
                    "date_modified INTEGER, date_added INTEGER, duration INTEGER)"
            )
            return name
        }

        override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                           selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
            db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder)

        override fun insert(uri: Uri, values: ContentValues?): Uri =
            ContentUris.withAppendedId(uri, db.insert(table(uri), null, values))

        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
            db.delete(table(uri), selection, selectionArgs)

        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
            db.update(table(uri), values, selection, selectionArgs)

        /**
         * No MIME type is reported for any URI.
         */
        override fun getType(uri: Uri): String? = null
    }
}
