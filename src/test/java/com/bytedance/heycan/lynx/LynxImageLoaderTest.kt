/*
 * Robolectric test that LynxImageLoader loads a local file uri, runs the result through the bitmap
 * filter once and hands a BitmapDrawable to the load callback. LynxConfig is set up with only a
 * logger that keeps every message. The load completes asynchronously, so the test drains the main
 * looper until the callback fires.
 */
package com.bytedance.heycan.lynx

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Looper
import com.bytedance.lynx.tasm.ui.imageloader.ImageLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import android.app.Activity
import android.util.Base64
import com.bytedance.heycan.lynx.api.LynxLogger
import com.bytedance.heycan.lynx.bridge.LynxConfig

@RunWith(RobolectricTestRunner::class)
class LynxImageLoaderTest {

    @Test
    fun loadsTheSourceThroughGlideAndFiltersIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val logs = mutableListOf<String>()
        // Every log level, with or without a throwable, appends its message to logs.
        LynxConfig.init(activity.application).withLogger(object : LynxLogger {
            override fun warn(tag: String, message: String, throwable: Throwable?) { logs += message }
            override fun info(tag: String, message: String) { logs += message }
            override fun debug(tag: String, message: String, throwable: Throwable?) { logs += message }
            override fun debug(tag: String, message: String) { logs += message }
            override fun warn(tag: String, message: String) { logs += message }
        })
        // a 1x1 PNG
        val png = File(activity.cacheDir, "cover.png")
        png.writeBytes(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", Base64.DEFAULT))
        var filtered = 0
        var result: Drawable? = null
        var done = false
        // The file is passed as a file: uri string, with "cover_key" as the key.
        LynxImageLoader().loadImage(activity, png.toURI().toString(), "cover_key", 1f, 1f,
            object : ImageLoader.BitmapFilter {
                override fun apply(bitmap: Bitmap): Bitmap {
                    // Counts calls and returns the bitmap unchanged, so only the number of filter
                    // passes is under test.
                    filtered++
                    return bitmap
                }
            },
            object : ImageLoader.LoadCallback {
                override fun onLoaded(drawable: Drawable?, error: Throwable?) {
                    result = drawable
                    done = true
                }
            })
        // Drains the main looper every 20 ms until the callback sets done or 10 seconds pass; on a
        // timeout result stays null and the first assertion fails.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(result is BitmapDrawable)
        // The filter ran exactly once for the single load.
        assertEquals(1, filtered)
    }
}
