/*
 * Downloads a file for a Lynx page into the app's external downloads folder, copies it into the
 * shared media store, then deletes the local file. download first asks the top HeycanLynxActivity
 * for write-storage permission. It reports start, progress, success, failure or cancel through the
 * navigator callback. For JPEG and PNG files it writes a JSON user comment into EXIF before
 * saving.
 */
package com.bytedance.heycan.lynx

import android.Manifest
import android.content.pm.PackageManager
import android.os.Environment
import com.bytedance.heycan.lynx.api.LynxWebCallback
import com.bytedance.heycan.lynx.bridge.LynxConfig
import com.bytedance.heycan.lynx.ui.HeycanLynxActivity
import com.bytedance.heycan.util.launchTask
import com.bytedance.heycan.util.media.ExifUtils
import com.bytedance.heycan.util.media.MediaSaver
import com.bytedance.heycan.util.media.MimeTypes
import com.bytedance.heycan.util.withBackground
import com.lm.components.lynx.LynxDependencies
import org.json.JSONObject
import java.io.File
import java.lang.ref.WeakReference

object HeycanLynxDownloader {

    /**
     * Passed to MediaSaver.saveToMediaStore together with the file path.
     */
    private val appName: String = "heycan"

    fun getDownloadDir(): String {
        // The !! makes a null result from getExternalFilesDir throw instead of returning a path.
        val dir = LynxConfig.application.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!.absolutePath
        val result = File(dir)
        // Created on demand so the downloader always has a target directory.
        if (!result.exists()) {
            result.mkdirs()
        }
        return result.absolutePath
    }

    fun cancelDownload(resId: String) {
        LynxConfig.downloader.loadUrl(resId)
    }

    fun download(
        resId: String,
        url: String,
        fileName: String,
        mimeType : String,
        downloaderListener: LynxDependencies.LynxNavigator.LynxNavigatorCallback
    ) {
        // Only a HeycanLynxActivity can ask for the permission. Any other top activity, or none at
        // all, ends the call without notifying the listener.
        val topActivity = LynxConfig.topActivityGetter() as? HeycanLynxActivity ?: return
        // The permission callback holds only a weak reference, so a pending request does not keep
        // the activity reachable.
        val activity = WeakReference(topActivity)
        activity.get()?.requestMediaPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) {
            // On denial, a permission dialog is shown and closing it reports onCancel. If the
            // activity is already gone, nothing is reported.
            if (it != PackageManager.PERMISSION_GRANTED) {
                LynxConfig.showPermissionDialog(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    activity.get() ?: return@requestMediaPermission
                ) {
                    downloaderListener.onCancel()
                }
                return@requestMediaPermission
            }
            downloaderListener.onStart()
            // The timestamp makes each saved name unique. For example, fileName "pic" with
            // mimeType "png" at time 123 becomes "pic_123.png".
            LynxConfig.downloader.load(
                resId,
                url,
                getDownloadDir(),
                "${fileName}_${System.currentTimeMillis()}.$mimeType",
                object : LynxWebCallback.Listener {
                    override fun onLoaded(path: String) {
                        // The EXIF write and the media-store copy run in withBackground. The
                        // downloaded file is deleted afterwards whether or not saving worked, and
                        // a null uri reports onFail with an empty message.
                        launchTask {
                            val uri : String? = withBackground {
                                if (MimeTypes.isJpeg(path) || MimeTypes.isPng(path)) {
                                    materialInfo(path, resId)?.let {
                                        ExifUtils.writeUserComment(path, it)
                                    }
                                }
                                MediaSaver.saveToMediaStore(LynxConfig.application, appName, path)
                            }
                            File(path).delete()
                            if (uri == null) {
                                downloaderListener.onFail("")
                            } else {
                                LynxConfig.logger.info("LynxDownloader", "download success and save : $uri")
                                downloaderListener.onSuccess(uri)
                            }
                        }
                    }

                    override fun onProgress(progress: Int) {
                        downloaderListener.onProgress(progress)
                    }

                    override fun onFailed(msg: String) {
                        LynxConfig.logger.info("LynxDownloader", "download failed, resId: $resId")
                        downloaderListener.onFail(msg)
                    }

                    // Builds the EXIF user comment, e.g.
                    // {"material_type":"sticker","material_id":resId,"download_source":"heycan_app"}.
                    // It returns null when the path matches no branch, and then no comment is
                    // written.
                    fun materialInfo(path: String, resId: String): String? {
                        val materialType: String = when {
                            MimeTypes.isImage(path) -> "sticker"
                            MimeTypes.isVideo(path) -> "video"
                            MimeTypes.isImage(path) -> "audio"
                            else -> return null
                        }
                        return JSONObject().apply {
                            put("material_type", materialType)
                            put("material_id", resId)
                            put("download_source", "heycan_app")
                        }.toString()
                    }
                })
        }

    }
}
