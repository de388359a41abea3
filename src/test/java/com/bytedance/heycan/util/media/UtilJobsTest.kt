/*
 * Robolectric tests for small helpers: a preference delegate, a byte-length text filter, image
 * type and size probing, clipboard copying, and turning a cache file into a content URI. Each test
 * stands alone on the Robolectric application context. DraftSettings is the only shared type. A
 * second instance of it shows that values one instance wrote are read back from storage.
 */
package com.bytedance.heycan.util.media

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.text.SpannableStringBuilder
import com.bytedance.heycan.diff.getFileUri
import com.bytedance.heycan.util.ByteLengthFilter
import com.bytedance.heycan.util.ClipboardUtil
import com.bytedance.heycan.util.preference.preferenceDelegate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * Two properties stored in the "drafts" preference file. A read before any write gives the
 * defaults false and "".
 */
class DraftSettings {
    var autoSave by preferenceDelegate(RuntimeEnvironment.getApplication(), "drafts", "auto_save", false)
    var lastTitle by preferenceDelegate(RuntimeEnvironment.getApplication(), "drafts", "last_title", "")
}

@RunWith(RobolectricTestRunner::class)
class UtilJobsTest {

    @Test
    fun preferencesOutliveTheObjectThatWroteThem() {
        DraftSettings().apply {
            autoSave = true
            lastTitle = "Sunset"
        }
        // A new instance rather than the one that wrote, so the assertions can only pass if the
        // values went through preference storage and not an in-memory field.
        val later = DraftSettings()
        assertEquals(true, later.autoSave)
        assertEquals("Sunset", later.lastTitle)
    }

    @Test
    fun theTextLimitCountsChineseAsTwo() {
        // 4 units: "ab" takes 2, so only one of the two Chinese characters fits
        val filter = ByteLengthFilter(2)
        // The source is "中文" (range 0..2) and the destination is "ab", replacing the empty range
        // 2..2, which is an insert at the end. The returned sequence is what actually gets
        // inserted, here cut down to the first character.
        val typed = filter.filter("中文", 0, 2, SpannableStringBuilder("ab"), 2, 2)
        assertEquals("中", typed.toString())
        // The destination "abcd" already fills the limit, so an insert at 4..4 returns an empty
        // string and no character is added.
        assertEquals("", filter.filter("x", 0, 1, SpannableStringBuilder("abcd"), 4, 4).toString())
        // at the limit, a selected character can be typed over
        assertEquals(null, filter.filter("x", 0, 1, SpannableStringBuilder("abcd"), 3, 4))
    }

    @Test
    fun imagesAreProbedByTypeAndSize() {
        val file = File.createTempFile("cover", ".png")
        // Writes a real 64x48 PNG so both probes have an encoded image to read. getImageSize is
        // expected to give the width first and then the height.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, file.outputStream())
        assertTrue(MimeTypes.isImage(file.path))
        assertEquals(android.util.Size(64, 48), ImageUtils.getImageSize(file.path))
    }

    @Test
    fun copiedTextLandsOnTheClipboard() {
        val context = RuntimeEnvironment.getApplication()
        ClipboardUtil.copyToClipboard(context, "invite code 4821")
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // primaryClip!! fails the test outright if the copy left no clip. The text is read from
        // the clip's first item.
        assertEquals("invite code 4821", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun aCachedFileIsSharedThroughTheAppsProvider() {
        val context = RuntimeEnvironment.getApplication()
        val file = File(context.cacheDir, "avatar.jpg").apply { writeText("jpeg") }
        // A file directly in cacheDir is expected to map to the "com.bytedance.heycan.provider"
        // authority under the "cache" path segment.
        val uri = file.getFileUri(context)
        assertEquals("content://com.bytedance.heycan.provider/cache/avatar.jpg", uri.toString())
        // Reading back through the content resolver checks that the provider really serves the
        // file's bytes, not only that the URI string is well formed.
        assertEquals("jpeg", context.contentResolver.openInputStream(uri)!!.bufferedReader().readText())
    }
}
