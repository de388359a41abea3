/*
 * Tests ViewSnapshotter and BitmapBlankChecker. A snapshot of a laid-out view is scaled down. A
 * second snapshot of the same view returns the same bitmap, with a different source value. The
 * checker decides whether the bitmap is all background, and one differing pixel in the last row
 * counts as content. A null bitmap counts as blank, and a view that was never laid out gives no
 * bitmap.
 */
package com.bytedance.screenshot.check

import android.app.Activity
import android.graphics.Color
import android.view.View
import com.bytedance.screenshot.check.snapshot.ViewSnapshotter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BlankScreenCheckTest {

    @Test
    fun snapshotOfAViewIsScaledReusedAndCheckedForBlankRows() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = View(activity)
        view.layout(0, 0, 1085, 500)
        val snapshotter = ViewSnapshotter()

        val first = snapshotter.snapshot(view)
        assertEquals(2, first.source)
        // 1085x500 becomes 109x50, one tenth per side, with the width's 108.5 ending up as 109.
        assertEquals(109, first.bitmap.width)
        assertEquals(50, first.bitmap.height)
        val again = snapshotter.snapshot(view)
        assertEquals(1, again.source)
        // The same Bitmap object is returned, so writing to it below also changes what the
        // snapshotter holds.
        assertSame(first.bitmap, again.bitmap)

        val bitmap = again.bitmap
        bitmap.eraseColor(Color.WHITE)
        // An all-white bitmap is blank for the checker built with no argument.
        assertTrue(BitmapBlankChecker().isBlank(bitmap))
        // a fixed background colour that the page does not have
        assertFalse(BitmapBlankChecker(Color.BLACK).isBlank(bitmap))
        // one drawn pixel in the last row is content
        bitmap.setPixel(108, 49, Color.RED)
        assertFalse(BitmapBlankChecker().isBlank(bitmap))
        // A null bitmap is treated as blank.
        assertTrue(BitmapBlankChecker().isBlank(null))
        // a view not laid out yet has no snapshot
        assertNull(snapshotter.snapshot(View(activity)).bitmap)
    }
}
