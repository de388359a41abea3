/*
 * Tests EffectDownloader with a zip built in memory and served by a local server. A download with
 * the right md5 must end in onSuccess, with the zip unpacked under the resource folder and the
 * archive removed. A second download of the same effect must finish without a new request, and an
 * effect whose md5 does not match must fail and leave no folder. Listener results pass through a
 * blocking queue, so each download is awaited with a 10 second poll.
 */
package com.ss.ugc.effectplatform.artistapi.repository

import com.bytedance.common.utility.DigestUtils
import com.ss.ugc.effectplatform.ExecutionContext
import com.ss.ugc.effectplatform.artistapi.ArtistApiConfig
import com.ss.ugc.effectplatform.artistapi.listener.DownloadListener
import com.ss.ugc.effectplatform.artistapi.model.ArtistEffectModel
import com.ss.ugc.effectplatform.artistapi.model.CommonAttrModel
import com.ss.ugc.effectplatform.model.EffectException
import com.ss.ugc.effectplatform.network.http.OkHttpNetworkClient
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class EffectDownloaderTest {

    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Each listener call adds one line here; poll takes them in order, so each download's outcome
     * is matched to the download just started.
     */
    private val outcomes = LinkedBlockingQueue<String>()
    private val listener = object : DownloadListener {
        override fun onSuccess(effect: ArtistEffectModel) { outcomes.add("ok ${effect.identityID}") }
        override fun onFail(effect: ArtistEffectModel, e: EffectException) { outcomes.add("fail ${effect.identityID}: ${e.message}") }
        override fun onProgress(effect: ArtistEffectModel, progress: Int, total: Long) {}
    }

    /**
     * Builds a minimal effect model. The assertions expect identityID and the kept folder to be
     * the id with 3 appended: sticker becomes sticker3.
     */
    private fun effect(id: String, url: String, md5: String?) = ArtistEffectModel().apply {
        common_attr = CommonAttrModel().also {
            it.id = id
            it.source = 3
            it.effect_type = 1
            it.item_urls = listOf(url)
            it.md5 = md5
        }
    }

    @Test
    fun zipEffectsAreDownloadedCheckedUnpackedAndKept() {
        val zip = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use { out ->
                out.putNextEntry(ZipEntry("content.json"))
                out.write("{\"sticker\":true}".toByteArray())
                out.closeEntry()
            }
        }.toByteArray()
        // Hex md5 of the zip bytes; %032x zero-pads to 32 digits, so a digest with leading zero
        // bytes still gives a full-length string.
        val md5 = String.format("%032x", BigInteger(1, MessageDigest.getInstance("MD5").digest(zip)))
        val server = LocalServer.start()
        server.route("/effects/sticker.zip") { LocalServer.Response(200, "application/zip", zip) }
        val client = OkHttpNetworkClient()
        // The second path is where effect folders appear, as res/sticker3 below.
        val downloader = EffectDownloader(
            ExecutionContext(client),
            ArtistApiConfig(File(tmp.root, "tmp").path, File(tmp.root, "res").path, client)
        )

        val sticker = effect("sticker", server.baseUrl() + "/effects/sticker.zip", md5)
        downloader.download(sticker, listener)
        assertEquals("ok sticker3", outcomes.poll(10, TimeUnit.SECONDS))
        val dir = File(tmp.root, "res/sticker3")
        assertEquals("{\"sticker\":true}", File(dir, "content.json").readText())
        // The downloaded archive next to the folder is deleted after unpacking.
        assertFalse(File(dir.path + ".zip").exists())

        // a kept effect is not fetched again
        val requests = server.received.size
        downloader.download(effect("sticker", server.baseUrl() + "/effects/sticker.zip", md5), listener)
        assertEquals("ok sticker3", outcomes.poll(10, TimeUnit.SECONDS))
        assertEquals(requests, server.received.size)

        // a package that does not match its md5 is dropped
        downloader.download(effect("broken", server.baseUrl() + "/effects/sticker.zip", DigestUtils.md5Hex("other")), listener)
        assertTrue(outcomes.poll(10, TimeUnit.SECONDS)!!.startsWith("fail broken3: md5 mismatch"))
        // Nothing is kept for the rejected package.
        assertFalse(File(tmp.root, "res/broken3").exists())
    }
}
