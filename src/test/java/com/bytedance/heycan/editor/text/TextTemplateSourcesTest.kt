/*
 * Runs the media editor against a local HTTP server to check where text styles come from.
 * template() builds an in-memory zip that holds only a content.json entry. The first test
 * registers one remote style whose zip download blocks on a latch, then opens the editor on a
 * generated picture and the text panel. It waits for the grid to list three items and taps the
 * fetched style, releasing the download only after the tap has been processed. It then expects a
 * text layer named after the style, unpacked from the served zip. The second test swaps in a
 * downloader that writes a template and reports success at once, then calls resetTextEditor twice.
 * It expects one download and the unpacked file to hold the fetched content.
 */
package com.bytedance.heycan.editor.text

import android.os.Looper
import com.bytedance.dreamworks.SceneEditView
import com.bytedance.dreamworks.element.ImageClip
import com.bytedance.dreamworks.element.TextTemplateClip
import com.bytedance.heycan.R
import com.bytedance.heycan.editor.EditorTestHost
import com.bytedance.heycan.editor.MediaEditorActivity
import com.bytedance.heycan.editor.effect.DownloadProgressListener
import com.bytedance.heycan.editor.effect.EditorConfig
import com.bytedance.heycan.editor.effect.EditorRoute
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigInteger
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class TextTemplateSourcesTest {

    @After
    fun tearDown() {
        EditorTestHost.tearDown()
    }

    /**
     * use() closes the ZipOutputStream, which writes the archive's trailing directory, before
     * toByteArray reads the bytes; reading inside the block would yield an incomplete zip.
     */
    private fun template(json: String): ByteArray = ByteArrayOutputStream().also { bytes ->
        ZipOutputStream(bytes).use { out ->
            out.putNextEntry(ZipEntry("content.json"))
            out.write(json.toByteArray())
            out.closeEntry()
        }
    }.toByteArray()

    @Test
    fun theTextPanelListsTheRemoteStylesAndATappedOneIsDownloadedAndApplied() {
        val server = LocalServer.start()
        val zip = template("{\"root\":{\"duration\":2,\"children\":[]}}")
        // BigInteger(1, ...) reads the digest as positive, and "%032x" pads to 32 hex digits, so a
        // digest starting with byte 0x0f renders as "0f…" rather than losing its leading zero.
        val md5 = String.format("%032x", BigInteger(1, MessageDigest.getInstance("MD5").digest(zip)))
        // the style's files are held back until the tap's "downloading" state has reached the list,
        // so the finished state comes after it
        val tapped = CountDownLatch(1)
        // The handler blocks up to 30 seconds on the latch, then serves the zip whether or not it
        // was released.
        server.route("/fonts/bold.zip") { tapped.await(30, TimeUnit.SECONDS); LocalServer.Response(200, "application/zip", zip) }
        // the styles of the panel the editor lists (category 10321)
        (URL(server.baseUrl() + "/artist/v1/effect/add_resource?category_id=10321").openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            doOutput = true
            outputStream.use {
                it.write(("{\"common_attr\":{\"id\":\"bold\",\"title\":\"Bold\",\"source\":3,\"effect_type\":1," +
                    "\"item_urls\":[\"${server.baseUrl()}/fonts/bold.zip\"],\"md5\":\"$md5\"}}").toByteArray())
            }
            // Reading responseCode sends the request and waits for the server's reply.
            assertEquals(200, responseCode)
        }
        // Passing the server URL points the editor's requests at the local server.
        val app = EditorTestHost.setUp(server.baseUrl())
        val picture = EditorTestHost.image(app, "photo.png", 120, 80)
        val intent = EditorRoute.EditorBuilder(app).setFilePath(picture.path).setResultKey("scene").buildMediaIntent()
        val activity = Robolectric.buildActivity(MediaEditorActivity::class.java, intent).setup().get()
        val editView = activity.findViewById<SceneEditView>(R.id.edit_view)!!
        // Gives the scene a 320x480 surface with no backing Surface object.
        editView.attachSurface(null, 320, 480)
        // styles apply to the text layer, which is bound once the picture is in the scene
        EditorTestHost.waitMain { editView.findElements(ImageClip::class.java).isNotEmpty() }
        activity.findViewById<android.view.View>(R.id.text_edit)!!.performClick()

        // the default style, the fetched one and the footer
        val grid = activity.textEditFragment.dataBinding.fontList
        // waitMain polls until the fetched style has appeared, since the list fills
        // asynchronously.
        EditorTestHost.waitMain { grid.adapter!!.itemCount == 3 }
        assertEquals(3, grid.adapter!!.itemCount)
        // Prefixing "aid=" to the looked-up value makes a missing parameter fail as "aid=null"
        // rather than throwing.
        assertEquals("aid=1128", server.received.last().query.let { "aid=" + it["aid"] })

        // The raw 1000 is a MeasureSpec with zero mode bits (UNSPECIFIED, size 1000); measure and
        // layout make the RecyclerView create the view holders that
        // findViewHolderForAdapterPosition needs.
        grid.measure(1000, 1000)
        grid.layout(0, 0, 1000, 1000)
        // Position 0 is the default style and 2 is the footer, so 1 is the fetched style.
        val cell = grid.findViewHolderForAdapterPosition(1) as FontAdapter.FontViewHolder
        cell.binding.container.performClick()
        // Draining the looper lets the tap's downloading state reach the list before the server
        // handler is released.
        shadowOf(Looper.getMainLooper()).idle()
        tapped.countDown()
        EditorTestHost.waitMain { editView.findElements(TextTemplateClip::class.java).isNotEmpty() }

        val text = editView.findElements(TextTemplateClip::class.java).single()
        assertEquals("Bold", text.textData.effectName)
        // textData.path is the directory the zip was unpacked into, so its content.json should
        // hold the served duration of 2.
        assertTrue(File(text.textData.path, "content.json").readText().contains("\"duration\":2"))
    }

    @Test
    fun theRemoteTemplateIsFetchedOnceAndUnpackedOverTheBundledOne() {
        val app = EditorTestHost.setUp()
        val asked = ArrayList<String>()
        // The downloader writes the file synchronously and calls onSuccess before returning, so
        // the download completes inside the resetTextEditor call.
        EditorConfig.begin(app).withEditorDownloader { url, dir, name, _, _, _, listener: DownloadProgressListener ->
            asked.add(url)
            File(dir, name).writeBytes(template("{\"root\":{\"duration\":4,\"children\":[]}}"))
            listener.onSuccess()
        }
        val unpacked = File(DefaultTextTemplate.filePath, "content.json")

        // Two resets in a row are expected to trigger only one download, and the file they unpack
        // holds duration 4.
        EditorConfig.resetTextEditor()
        EditorConfig.resetTextEditor()
        assertEquals(1, asked.size)
        assertTrue(unpacked.readText().contains("\"duration\":4"))
    }
}
