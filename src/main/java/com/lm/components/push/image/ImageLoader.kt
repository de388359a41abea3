/*
 * Downloads an image from a URL on the SDK thread pool and hands the decoded bitmap to a callback.
 * One request is made, following at most one 301 or 302 redirect, and the body is decoded with
 * BitmapFactory. Once the task runs, the callback is invoked with the bitmap on success or from
 * the finally block on failure, after which the stream and connection are closed.
 */
package com.lm.components.push.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.lm.components.push.PushSdk
import com.lm.components.push.api.BitmapCallback
import com.lm.components.push.api.PushPriority

import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * image loader
 */
object ImageLoader {

    @JvmStatic
    fun loadImage(url: String, callback: BitmapCallback) {
        // If PushSdk.threadPool is null the task is never submitted and the callback is never
        // called.
        PushSdk.threadPool?.execute({
            var connect: HttpURLConnection? = null
            var inputStream: InputStream? = null
            var bmp: Bitmap? = null
            var downloaded = false
            try {
                val url = URL(url)
                connect = url.openConnection() as HttpURLConnection
                // Connecting may take up to 10 s and each read up to 5 s before throwing, which
                // lands in the catch and takes the failure path.
                connect.connectTimeout = 10000
                connect.readTimeout = 5000
                connect.doInput = true
                connect.connect()

                // 检查是否需要重定向
                if (connect.responseCode == java.net.HttpURLConnection.HTTP_MOVED_PERM || connect.responseCode == java.net.HttpURLConnection.HTTP_MOVED_TEMP) {
                    // Only one redirect hop is followed; a missing Location header makes URL
                    // throw, so the load fails.
                    val newUrl = URL(connect.getHeaderField("Location"))
                    connect.disconnect()
                    connect = newUrl.openConnection() as HttpURLConnection
                    connect.connectTimeout = 10000
                    connect.readTimeout = 5000
                    connect.doInput = true
                    connect.connect()
                }

                inputStream = connect.inputStream
                // decodeStream returns null for data it cannot decode; that null is still
                // delivered and counted as downloaded.
                bmp = BitmapFactory.decodeStream(inputStream)
                PushSdk.logger?.info("ImageUtil","download image success!")
                callback.onBitmapLoaded(bmp)
                downloaded = true
            } catch (e: Throwable) {
            } finally {
                // Stream and connection are released; on failure the connection is released even without a stream.
                if (downloaded) {
                    if (inputStream != null) {
                        try {
                            inputStream.close()
                            connect!!.disconnect()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    try {
                        // bmp is null here unless decoding succeeded before a later step threw.
                        callback.onBitmapLoaded(bmp)
                        PushSdk.logger?.warn("ImageUtil","download image failed!")
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close()
                                connect!!.disconnect()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        } else {
                            connect?.disconnect()
                        }
                    }
                }
            }
        }, "push_loader_image", PushPriority.BACKGROUND)
    }
}
