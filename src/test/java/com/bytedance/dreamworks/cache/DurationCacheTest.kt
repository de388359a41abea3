/*
 * Covers two parts of the media cache layer. DurationCache keeps, per path, the GIF duration that
 * the host's function returns. SampledBitmapDecoder shrinks very large images and turns them by
 * their EXIF orientation.
 */
package com.bytedance.dreamworks.cache

import android.graphics.Bitmap
import androidx.exifinterface.media.ExifInterface
import com.bytedance.dreamworks.api.Dreamworks
import com.bytedance.dreamworks.codec.SampledBitmapDecoder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DurationCacheTest {

    @Test
    fun gifDurationIsAskedOncePerPath() {
        val asked = ArrayList<String>()
        Dreamworks.init(RuntimeEnvironment.getApplication()).withGifDuration { asked.add(it); 1200L }.build()
        assertEquals(1200L, DurationCache.getDuration("/once.gif"))
        assertEquals(1200L, DurationCache.getDuration("/once.gif"))
        // The function was called once; the second lookup for the same path was answered without
        // asking it again.
        assertEquals(listOf("/once.gif"), asked)
    }

    @Test
    fun largeImagesAreSampledDownAndTurnedUpright() {
        Dreamworks.init(RuntimeEnvironment.getApplication())
        val wide = File.createTempFile("wide", ".png")
        wide.outputStream().use { Bitmap.createBitmap(9000, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // 9000 / 4096 rounds to 2
        assertEquals(4500, SampledBitmapDecoder().decodeToBitmap(wide.path)!!.width)

        val turned = File.createTempFile("turned", ".jpg")
        turned.outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // ExifInterface writes the 90-degree rotation into the JPEG, so the decoded bitmap must
        // have its 40x20 size swapped to 20x40.
        ExifInterface(turned.path).apply {
            setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString())
            saveAttributes()
        }
        val upright = SampledBitmapDecoder().decodeToBitmap(turned.path)!!
        assertEquals(20, upright.width)
        assertEquals(40, upright.height)
    }
}
