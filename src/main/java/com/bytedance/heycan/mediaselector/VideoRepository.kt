/*
 * Scans the device's video store and groups the rows into album folders for the media selector.
 * One shared instance, made by getInstance, keeps the first context it is given. loadMediaDirs
 * takes a cursor from queryVideos, turns each row into a Video with readVideo, and files it
 * through addVideoToDir into an all-media entry and into one entry per parent folder. Every query
 * passes through queryResolver, so the hook can observe it or answer it.
 */
package com.bytedance.heycan.mediaselector

import android.Manifest
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.util.Pair
import androidx.core.content.ContextCompat
import com.bytedance.helios.sdk.HeliosHook
import com.bytedance.heycan.R
import com.bytedance.heycan.mediaselector.log.LogRouter
import com.bytedance.heycan.mediaselector.media.Image
import com.bytedance.heycan.mediaselector.media.Media
import com.bytedance.heycan.mediaselector.media.MediaDir
import com.bytedance.heycan.mediaselector.media.Video
import java.io.File
import java.util.HashMap

internal class VideoRepository private constructor(private val context: Context) {

    companion object {

        /**
         * Double-checked locking: the volatile field lets the unsynchronized null check see an
         * instance built on another thread. The second check inside the lock stops two threads
         * that both saw null from building two instances; only the first caller's context is kept.
         */
        @Volatile
        var instance: VideoRepository? = null

        /**
         * Shared by all callers; it starts true, and each loadMediaDirs call sets it false, even a
         * call that finds nothing.
         */
        var firstLoad = true

        fun getInstance(context: Context): VideoRepository {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = VideoRepository(context)
                    }
                }
            }
            return instance!!
        }

        // The query goes through the Helios hook, which may supply the cursor itself
        private fun queryResolver(
            resolver: ContentResolver,
            uri: Uri,
            projection: Array<out String>?,
            selection: String?,
            selectionArgs: Array<out String>?,
            sortOrder: String?
        ): Cursor? {
            HeliosHook.markApiCall(240004)
            val pair: Pair<*, *> = HeliosHook.interceptBefore(
                resolver,
                arrayOf<Any?>(uri, projection, selection, selectionArgs, sortOrder),
                240004,
                "android.database.Cursor",
                false,
                null
            )
            // When the hook claims the call, its result is returned, the resolver is never queried
            // and reportAfter is skipped.
            if (pair.first as Boolean) {
                return pair.second as Cursor?
            }
            val cursor = resolver.query(
                uri,
                projection,
                selection,
                selectionArgs,
                sortOrder
            )
            // Reached only after a real query; the hook receives the cursor, possibly null, with
            // the same arguments it saw before the query.
            HeliosHook.reportAfter(
                cursor,
                resolver,
                arrayOf<Any?>(uri, projection, selection, selectionArgs, sortOrder),
                240004,
                "com_bytedance_heycan_mediaselector_VideoRepository_android_content_ContentResolver_query(Landroid/content/ContentResolver;Landroid/net/Uri;[Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;Ljava/lang/String;)Landroid/database/Cursor;"
            )
            return cursor
        }
    }

    fun interface MediaFilter {
        fun accept(media: Media): Boolean
    }

    fun loadMediaDirs(skipEmpty: Boolean = true, filter: MediaFilter? = null, onCount: ((Int) -> Unit)? = null): ArrayList<MediaDir> {
        firstLoad = false
        // A missing permission or a null cursor gives an empty list, without even the all-media
        // entry.
        val videoCursor = queryVideos() ?: return arrayListOf()
        // The row count is reported before filtering, so it can exceed the number of videos that
        // end up in folders.
        onCount?.invoke(videoCursor.count)
        val dirMap = HashMap<String, MediaDir>()
        val allDir = MediaDir(
            context.getString(R.string.all_picture),
            context.getString(R.string.all_picture),
            arrayListOf<Image>(),
            arrayListOf<Video>(),
            arrayListOf<Image>(),
            true
        )
        try {
            while (videoCursor.moveToNext()) {
                var video: Video? = null
                try {
                    // A row that fails to read is logged and skipped; the rows after it still
                    // load.
                    video = readVideo(videoCursor)
                } catch (e: Exception) {
                    LogRouter.logInfo("ImageRepository", "cursor count : " + videoCursor.count + ", index: " + videoCursor.position)
                }
                video?.let {
                    if (null != filter && !filter.accept(it))
                        return@let
                    val file = File(it.path)
                    // File.length() is also 0 for a path that no longer exists, so with skipEmpty
                    // both empty and missing files are dropped.
                    if (skipEmpty && file.length() == 0L) {
                        return@let
                    }
                    // A path with no parent folder is dropped entirely, even from the all-media
                    // entry.
                    file.parentFile?.let { dir ->
                        addVideoToDir(it, allDir, dir, dirMap)
                    }
                }
            }
        } catch (e: Exception) {
            // A failure while moving the cursor ends the scan but keeps the folders built so far.
            LogRouter.logInfo("ImageRepository", "moveToNext scope exception, cursor count : " + videoCursor.count + ", index: " + videoCursor.position)
        }
        videoCursor.close()

        // The all-media entry is always first, and folder entries follow in HashMap order, not by
        // date. Videos inside each entry keep the query's newest-modified-first order.
        return ArrayList<MediaDir>().apply {
            add(allDir)
            addAll(dirMap.map { it.value })
        }
    }

    /**
     * Adds the video to the all-media entry and to its folder's entry, creating that entry on
     * first use, keyed by absolute path. For /a/x.mp4, /a/y.mp4 and /b/z.mp4, the all-media entry
     * holds 3 videos, /a holds 2 and /b holds 1.
     */
    private fun addVideoToDir(video: Video, allDir: MediaDir, folder: File, dirMap: HashMap<String, MediaDir>) {
        allDir.videoList.add(video)
        (dirMap[folder.absolutePath] ?: MediaDir(
            folder.path,
            folder.name,
            arrayListOf<Image>(),
            arrayListOf<Video>(),
            arrayListOf<Image>(),
            false
        ).also {
            dirMap[folder.absolutePath] = it
        }).videoList.add(video)
    }

    /**
     * Column indexes follow the projection order in queryVideos (path, width, height, MIME type,
     * duration), so changing one means changing the other.
     */
    private fun readVideo(cursor: Cursor): Video {
        return Video(
            cursor.getString(0),
            cursor.getInt(1),
            cursor.getInt(2),
            cursor.getString(3),
            cursor.getLong(4)
        )
    }

    private fun queryVideos(): Cursor? {
        val videoProjection = arrayOf(
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DURATION
        )
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            return null
        }
        return queryResolver(
            context.applicationContext.contentResolver,
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            videoProjection,
            null,
            null,
            MediaStore.Images.Media.DATE_MODIFIED + " DESC"
        )
    }
}
