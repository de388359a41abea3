/*
 * Exports the scene as a PNG image, an animated GIF or a video. Image export reads sceneEditor's
 * drawing bitmap on the IO coroutine, scales it down to fit maxSize while keeping its aspect
 * ratio, writes it as PNG and hands the bitmap to the callback on that same coroutine. GIF and
 * video export build an encoder on the calling thread, then run the blocking native export on the
 * IO coroutine, posting each progress value and the final Boolean result to the main thread.
 * pause, resume and cancel pass nativeHandle to native calls, so they act on whatever export the
 * native side is running for that handle.
 */
package com.bytedance.dreamworks

import android.graphics.Bitmap
import com.bytedance.dreamworks.api.Dreamworks
import com.bytedance.dreamworks.api.IGifEncoder
import com.bytedance.dreamworks.api.IVideoEncoder
import com.bytedance.heycan.util.launchInScopeOnIo
import com.bytedance.heycan.util.thread.runOnMainThread
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import kotlin.math.min

class Exporter(val sceneEditor: SceneEditor, val nativeHandle: Long) {

    /**
     * The callback runs on the launchInScopeOnIo (IO) coroutine, not the main thread. It gets null
     * when there is no drawing bitmap or when outputPath has no parent directory.
     */
    fun exportImage(outputPath: String, maxSize: Int, callback: (Bitmap?) -> Unit) {
        launchInScopeOnIo {
            val bitmap = sceneEditor.getDrawingBitmap()

            if (bitmap == null) {
                callback(null)
                return@launchInScopeOnIo
            }

            // Width is capped first and height follows by integer division; if height still
            // overflows, it is capped and width recomputed. Example: 2000x1000 with maxSize 500
            // gives w 500 and h 250. Example: 1000x3000 with maxSize 600 gives w 600 and h 1800,
            // so h becomes 600 and w becomes 200.
            val scaleBitmap = if (bitmap.width > maxSize || bitmap.height > maxSize) {
                var w = min(bitmap.width, maxSize)
                var h = bitmap.height * w / bitmap.width
                if (h > maxSize) {
                    h = maxSize
                    w = bitmap.width * h / bitmap.height
                }
                // Passing false as the filter argument turns off bilinear filtering when the
                // bitmap is scaled down.
                Bitmap.createScaledBitmap(bitmap, w, h, false)
            } else {
                bitmap
            }

            val outputFile = File(outputPath)
            val parentFile = outputFile.parentFile
            // A bare file name such as "out.png" has no parent, so the export ends here with null
            // and nothing is written. The result of mkdirs is ignored, so a failure shows up only
            // when the stream is opened.
            if (parentFile == null) {
                callback(null)
                return@launchInScopeOnIo
            } else {
                if (!parentFile.exists()) {
                    parentFile.mkdirs()
                }
            }

            try {
                // PNG is lossless, so the quality value of 100 does not change the output.
                FileOutputStream(outputPath).use { out ->
                    scaleBitmap?.compress(Bitmap.CompressFormat.PNG, 100, out)
                }
            } catch (e: FileNotFoundException) {
                // The callback still receives the bitmap when the file can't be opened.
            }

            callback(scaleBitmap)
        }
    }

    fun exportToGif(
        outputPath: String,
        frameCount: Int,
        duration: Int?,
        fps: Int = 10,
        onProgress: ((Int) -> Unit)? = null,
        callback: (Boolean) -> Unit
    ) {
        // The encoder is created on the caller's thread before the coroutine starts, and a null
        // duration is passed through unchanged.
        val encoder = Dreamworks.createGifEncoder(duration)

        launchInScopeOnIo {
            val result = runGifExport(
                nativeHandle,
                outputPath,
                frameCount,
                fps,
                encoder,
                OnProgressChangedListener {
                        // The native export reports progress through this listener, and each value
                        // is reposted to the main thread. When onProgress is null, the posted
                        // block does nothing.
                        runOnMainThread {
                            onProgress?.invoke(it)
                        }
                    })

            // Unlike exportImage, the result is delivered on the main thread, and only after the
            // native export call has returned.
            runOnMainThread {
                callback(result)
            }
        }
    }

    fun exportToVideo(
        outputPath: String,
        fps: Int = 30,
        onProgress: ((Int) -> Unit)? = null,
        callback: (Boolean) -> Unit
    ) {
        val encoder = Dreamworks.createVideoEncoder()

        launchInScopeOnIo {
            val result = runVideoExport(
                nativeHandle,
                outputPath,
                fps,
                encoder,
                OnProgressChangedListener {
                        runOnMainThread {
                            onProgress?.invoke(it)
                        }
                    })

            runOnMainThread {
                callback(result)
            }
        }
    }

    /**
     * Takes effect only if the native side has an export running for nativeHandle, because the
     * call is forwarded unchanged.
     */
    fun pause() {
        pauseExport(nativeHandle)
    }

    fun resume() {
        resumeExport(nativeHandle)
    }

    fun cancel() {
        cancelExport(nativeHandle)
    }

    /**
     * The external functions are bound to native code. The plain functions below pass their
     * arguments through unchanged and return the native result.
     */
    companion object {
        @JvmStatic
        external fun nativeCancel(nativeHandle: Long)

        @JvmStatic
        external fun nativePause(nativeHandle: Long)

        @JvmStatic
        external fun nativeResume(nativeHandle: Long)

        @JvmStatic
        external fun nativeExportToGif(
            nativeHandle: Long,
            outputPath: String,
            frameCount: Int,
            fps: Int,
            encoder: IGifEncoder,
            progress: OnProgressChangedListener
        ): Boolean

        @JvmStatic
        external fun nativeExportToVideo(
            nativeHandle: Long,
            outputPath: String,
            fps: Int,
            encoder: IVideoEncoder,
            progress: OnProgressChangedListener
        ): Boolean

        @JvmStatic
        fun pauseExport(nativeHandle: Long) {
            nativePause(nativeHandle)
        }

        @JvmStatic
        fun resumeExport(nativeHandle: Long) {
            nativeResume(nativeHandle)
        }

        @JvmStatic
        fun cancelExport(nativeHandle: Long) {
            nativeCancel(nativeHandle)
        }

        @JvmStatic
        fun runGifExport(
            nativeHandle: Long,
            outputPath: String,
            frameCount: Int,
            fps: Int,
            encoder: IGifEncoder,
            progress: OnProgressChangedListener
        ): Boolean {
            return nativeExportToGif(
                nativeHandle,
                outputPath,
                frameCount,
                fps,
                encoder,
                progress
            )
        }

        @JvmStatic
        fun runVideoExport(
            nativeHandle: Long,
            outputPath: String,
            fps: Int,
            encoder: IVideoEncoder,
            progress: OnProgressChangedListener
        ): Boolean {
            return nativeExportToVideo(
                nativeHandle,
                outputPath,
                fps,
                encoder,
                progress
            )
        }
    }

    /**
     * Declared as a fun interface so the export methods can pass lambdas, while the native code
     * calls onProgressChanged with an Int.
     */
    fun interface OnProgressChangedListener {
        fun onProgressChanged(progress: Int)
    }
}
