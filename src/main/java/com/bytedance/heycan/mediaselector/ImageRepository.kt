/*
 * Reads images from the MediaStore external image table and groups them into albums for a media
 * picker. loadMediaDirs queries through queryImages, which returns null when read-storage
 * permission is missing. It turns each row into an Image with readImage and uses addToDir to file
 * it into an all-pictures album and into one album per parent folder. queryCursor sends the
 * ContentResolver query through Helios hooks, which can supply the cursor in place of the real
 * query. One shared instance is kept through getInstance.
 */
package com.bytedance.heycan.mediaselector

import android.Manifest
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import com.bytedance.heycan.R
import com.bytedance.heycan.mediaselector.config.MediaType
import com.bytedance.heycan.mediaselector.log.LogRouter
import com.bytedance.heycan.mediaselector.media.Image
import com.bytedance.heycan.mediaselector.media.Media
import com.bytedance.heycan.mediaselector.media.MediaDir
import com.bytedance.heycan.mediaselector.media.Video
import com.bytedance.helios.sdk.HeliosHook
import java.io.File

/**
 * Image 图片数据源，全局单例
 */
class ImageRepository private constructor(
    private val context: Context
) {
    companion object {
        /**
         * Volatile together with the synchronized re-check in getInstance means only one instance
         * is created when threads race.
         */
        @Volatile
        private var instance: ImageRepository? = null
        private var initialLoad = true

        val basicImageMimeTypes: List<String> =
            listOf(
                "image/jpeg",
                "image/png",
                "image/jpg",
                "image/bmp",
                "image/gif",
                "image/x-ms-bmp",
                "image/vnd.wap.wbmp",
                "image/webp"
            )

        val extendedImageMimeTypes: List<String> = basicImageMimeTypes + listOf(
            "image/heic",
            "image/heif"
        )

        /**
         * The first context passed is kept for the life of the singleton; contexts passed later
         * are ignored.
         */
        fun getInstance(context: Context): ImageRepository {
            return instance ?: synchronized(this) {
                instance ?: ImageRepository(context).also { instance = it }
            }
        }

        /**
         * HEIC and HEIF are queried only on API 28 (P) and above; older devices use the basic
         * list.
         */
        fun getMimeTypes(): List<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            extendedImageMimeTypes
        } else {
            basicImageMimeTypes
        }
    }

    interface MediaFilter {
        fun accept(media: Media): Boolean
    }

    /**
     * Returns the all-pictures album first, followed by the per-folder albums in HashMap order,
     * which is unspecified. Returns an empty list when queryImages gives no cursor. The callback
     * receives the raw row count before any filtering or skipping.
     */
    fun loadMediaDirs(
        skipZero: Boolean = true,
        filterRule: MediaFilter? = null,
        mediaMimeTypes: List<String>? = null,
        callback: ((Int) -> Unit)? = null
    ): ArrayList<MediaDir> {
        initialLoad = false
        // A mime list passed by the caller replaces the default list entirely.
        val cursor = queryImages(mediaMimeTypes ?: getMimeTypes())
        if (cursor != null) {
            // 全部view
            val dirMap = HashMap<String, MediaDir>()
            callback?.invoke(cursor.count)
            val allMediaDir = MediaDir(
                context.getString(R.string.all_picture),
                context.getString(R.string.all_picture),
                ArrayList(),
                ArrayList(),
                ArrayList(),
                true
            )
            try {
                while (cursor.moveToNext()) {
                    var media: Image? = null
                    // A row that fails to read is logged and skipped, because media stays null.
                    try {
                        media = readImage(cursor)
                    } catch (e: Exception) {
			val message  = "cursor count : ${cursor.count}, index: ${cursor.position}"
                        LogRouter.logInfo("ImageRepository", message)
                    }
                    if (media != null && (filterRule == null || filterRule.accept(media))) {
                        val file = File(media.path)

                        // 去除文件大小为0的脏数据
                        if (skipZero) {
                            // File.length() also returns 0 for a missing file, so entries whose
                            // file no longer exists are dropped too.
                            if (file.length() == 0L) {
                                continue
                            }
                        }

                        // Paths with no directory part, such as a bare file name, have no parent
                        // and are skipped.
                        val parentFile = file.parentFile ?: continue
                        addToDir(media, allMediaDir, parentFile, dirMap)
                    }
                }
            } catch (e: java.lang.Exception) {
	      // An exception during iteration ends the loop, but the albums built up to that point are
	      // still returned.
	      val message  = "moveToNext scope exception, cursor count : ${cursor.count}, index: ${cursor.position}"
                LogRouter.logInfo("ImageRepository", message)
            }
            // The cursor is closed after either catch path has run.
            cursor.close()

            val mediaDirs = ArrayList<MediaDir>()
            mediaDirs.add(allMediaDir)
            val entries: Set<Map.Entry<String, MediaDir>> = dirMap.entries
            for ((_, value) in entries) {
                mediaDirs.add(value)
            }

            return mediaDirs
        }
        return ArrayList()
    }

    private fun addToDir(
        image: Image,
        allMediaDir: MediaDir,
        parentFile: File,
        dirMap: HashMap<String, MediaDir>
    ) {
        // Every image goes into the all-pictures album, and GIFs also go into its gifList.
        allMediaDir.imageList.add(image)
        if (image.isGif()) {
            allMediaDir.gifList.add(image)
        }
        // Folders are keyed by absolute path, so rows from the same folder share one MediaDir. The
        // first image in a folder creates that MediaDir and registers it.
        val mediaDir = dirMap[parentFile.absolutePath] ?: MediaDir(
            parentFile.path,
            parentFile.name,
            ArrayList<Image>(),
            ArrayList<Video>(),
            ArrayList<Image>(),
            false
        ).apply {
            dirMap[parentFile.absolutePath] = this
        }
        mediaDir.imageList.add(image)
        if (image.mimeType == "image/gif") {
            mediaDir.gifList.add(image)
        }
    }

    /**
     * Column indices follow the projection order in queryImages: path, width, height, mime type.
     */
    private fun readImage(cursor: Cursor): Image {
        val path = cursor.getString(0)
        val width = cursor.getInt(1)
        val height = cursor.getInt(2)
        val mimeType = cursor.getString(3)
        return Image(path, width, height, mimeType, MediaType.IMAGE)
    }

    /**
     * 查询所有图片
     */
    private fun queryImages(mimeTypes: List<String>): Cursor? {
        val permission = Manifest.permission.READ_EXTERNAL_STORAGE
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            return null
        }
        val columns = arrayOf(
            MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT,
            MediaStore.MediaColumns.MIME_TYPE
        )
        // Builds one placeholder per mime type, so three types give "mime_type in (?,?,?)", and
        // adds a size cap of Int.MAX_VALUE bytes. The values are bound through selectionArgs.
        val whereClause = StringBuilder()
        val mimeTypeCnt = mimeTypes.size
        whereClause.append(MediaStore.MediaColumns.MIME_TYPE).append(" in (")
        for (cnt in mimeTypes.indices) {
            if (cnt != mimeTypeCnt - 1) {
                whereClause.append("?,")
            } else {
                whereClause.append("?")
            }
        }
        whereClause.append(")").append(" and " + MediaStore.MediaColumns.SIZE + " <= " + Int.MAX_VALUE)

        val contentResolver = context.applicationContext.contentResolver
        // Rows come back newest-modified first.
        return queryCursor(
            contentResolver
            ,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            columns,
            whereClause.toString(),
            mimeTypes.toTypedArray(),
            MediaStore.MediaColumns.DATE_MODIFIED + " DESC"
        )
    }

    // 查询前后经过 Helios 拦截，拦截命中时直接返回其结果
    private fun queryCursor(
        contentResolver: ContentResolver,
        uri: Uri,
        projection: Array<String>,
        selection: String,
        selectionArgs: Array<String>,
        sortOrder: String
    ): Cursor? {
        // The same API id is passed to the mark, intercept and report calls.
        HeliosHook.markApiCall(240004)
        val pair = HeliosHook.interceptBefore(
            contentResolver,
            arrayOf<Any?>(uri, projection, selection, selectionArgs, sortOrder),
            240004,
            "android.database.Cursor",
            false,
            null
        )
        // When the interceptor reports a hit, its second value is returned as the cursor and the
        // real query is skipped.
        if (pair.first as Boolean) {
            return pair.second as Cursor?
        }
        val cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder)
        // After a real query, the result is reported back to Helios together with the call's
        // arguments.
        HeliosHook.reportAfter(
            cursor,
            contentResolver,
            arrayOf<Any?>(uri, projection, selection, selectionArgs, sortOrder),
            240004,
            "com_bytedance_heycan_mediaselector_ImageRepository_android_content_ContentResolver_query(Landroid/content/ContentResolver;Landroid/net/Uri;[Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;Ljava/lang/String;)Landroid/database/Cursor;"
        )
        return cursor
    }
}
