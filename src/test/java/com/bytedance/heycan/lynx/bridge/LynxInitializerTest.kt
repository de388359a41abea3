/*
 * Robolectric tests of the Lynx runtime start and two of its page services. initLynx may run off
 * the main thread, the page's "app.fetch" goes through the host network, and "app.download" saves
 * a fetched file to the media store. Each test instance builds a LynxTestHost, which resets the
 * ready flag and installs recording stubs. openPage starts the runtime, opens the feed template in
 * a HeycanLynxActivity and makes that activity the top one. MediaRows is registered as the media
 * store provider: its insert numbers rows from 1, and its query maps a uri to the cache file with
 * that number.
 */
package com.bytedance.heycan.lynx.bridge

import android.Manifest
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import androidx.exifinterface.media.ExifInterface
import com.bytedance.heycan.lynx.LynxTestHost
import com.bytedance.heycan.lynx.api.LynxNetwork
import com.bytedance.heycan.lynx.api.LynxResponse
import com.bytedance.heycan.lynx.api.LynxWebCallback
import com.bytedance.heycan.lynx.bridge.route.LynxRouteBuilder
import com.bytedance.heycan.lynx.ui.HeycanLynxActivity
import com.bytedance.heycan.lynx.ui.HeycanLynxFragment
import com.lm.components.lynx.utils.JsonUtil
import com.zenlafen.react.bridge.ReadableMap
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class LynxInitializerTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Built per test instance, so each test starts with a fresh config and a runtime marked not
     * ready.
     */
    private val host = LynxTestHost(app)

    private fun openPage(): HeycanLynxFragment {
        LynxInitializer.initLynx()
        val intent = LynxRouteBuilder.create(app)
            .setSchemaUrl("heycan://lynxview?channel=image_lynx_heycan_featured_material&bundle=pages/feed/template.js")
            .setQueryMap(mapOf()).toIntent()
        val activity = Robolectric.buildActivity(HeycanLynxActivity::class.java, intent).setup().get()
        // Returned by the config's top-activity getter from now on.
        host.topActivity = activity
        // The activity holds just the Lynx fragment; single() fails otherwise.
        return activity.supportFragmentManager.fragments.single() as HeycanLynxFragment
    }

    @Test
    fun theStartMayBringTheRuntimeUpOffTheMainThread() {
        // the start calls it from the device-info listener, which may run on any thread
        Thread { LynxInitializer.initLynx() }.apply { start() }.join()
        // Drains the main looper so anything initLynx posted there has run before the ready signal
        // is read.
        host.idle()
        assertEquals(true, LynxInitializer.readySignal.value)
    }

    @Test
    fun thePagesFetchGoesThroughTheAppsNetwork() {
        val posted = mutableListOf<Pair<String, String>>()
        host.network = object : LynxNetwork {
            override fun doGet(url: String, useCache: Boolean) = LynxResponse.EMPTY
            override fun doGetSync(url: String, useCache: Boolean, headers: Map<String, String>) = LynxResponse.EMPTY
            // Records the url and body of each POST and answers it with the JSON body
            // {"liked":true}.
            override fun doPostSync(url: String, data: ByteArray, useCache: Boolean, headers: Map<String, String>?): LynxResponse {
                posted += url to String(data)
                return LynxResponse(emptyList(), "application/json", "{\"liked\":true}".byteInputStream(), 1, 0)
            }
        }
        val container = openPage().lynxView!!

        val reply = host.call(container.realLynxView!!, container.containerID, "app.fetch", JSONObject()
            .put("url", "https://api.example/feed/like").put("method", "POST")
            .put("params", JSONObject().put("id", "v1")).put("data", JSONObject().put("like", 1)))
        host.waitFor { reply() != null }

        // The page's params are appended to the url as a query, and its data is sent as the JSON
        // body, so id=v1 and {"like":1} end up here.
        assertEquals(listOf("https://api.example/feed/like?id=v1" to "{\"like\":1}"), posted)
        // The response body comes back as a string under data.response.
        assertEquals("{\"liked\":true}", reply()!!.getJSONObject("data").getString("response"))

        // a GET the network does not answer fails the page's fetch
        val failed = host.call(container.realLynxView!!, container.containerID, "app.fetch", JSONObject()
            .put("url", "https://api.example/feed").put("method", "GET"))
        host.waitFor { failed() != null }
        // The default GET answers LynxResponse.EMPTY, and the page's reply then carries code 0.
        assertEquals(0, failed()!!.getInt("code"))
    }

    @Test
    fun aDownloadTheUserAllowsIsSavedToTheGallery() {
        // The write permission is granted before the download starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Registers MediaRows under the media store authority, so inserts and queries reach it.
        Robolectric.setupContentProvider(MediaRows::class.java, MediaStore.AUTHORITY)
        val firstImage = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)
        // Writes to the image uri with id 1 go to cache file media_1, the same path
        // MediaRows.query reports for that uri.
        shadowOf(app.contentResolver).registerOutputStreamSupplier(firstImage) {
            FileOutputStream(File(app.cacheDir, "media_1"))
        }
        val png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", Base64.DEFAULT)
        val source = File(app.cacheDir, "sticker.png").apply { writeBytes(png) }
        val loaded = mutableListOf<String>()
        // the downloader fetches the url into the folder and file name it is given
        host.downloader = object : LynxWebCallback {
            override fun loadUrl(url: String) {}
            // Uses host as the folder, md5 as the file name and publicKey as the url to read, then
            // reports the written path to the listener.
            override fun load(name: String, publicKey: String, host: String, md5: String, listener: LynxWebCallback.Listener?) {
                val file = File(host, md5)
                file.writeBytes(URL(publicKey).readBytes())
                loaded += file.path
                listener?.onLoaded(file.path)
            }
        }
        val container = openPage().lynxView!!
        val page = container.realLynxView!!

        host.call(page, container.containerID, "app.download", JSONObject().put("id", "m1")
            .put("url", source.toURI().toString()).put("name", "sticker").put("mimeType", "png"))
        // Unwraps each notification to its inner payload and drops appear and disappear events,
        // leaving only the download's own states.
        fun states() = page.globalEvents.filter { it.name == "notification" }
            .map { JsonUtil.toJson(it.params[0] as ReadableMap).getJSONObject("data").getJSONObject("data") }
            .filter { it.getString("type") !in setOf("appear", "disappear") }
        // Waits for two states; the assertion below requires start, then success.
        host.waitFor { states().size == 2 }

        assertEquals(listOf("start", "success"), states().map { it.getString("type") })
        val saved = File(states()[1].getJSONObject("data").getString("path"))
        // The saved file is the media_1 file in the cache folder that MediaRows reports.
        assertEquals(app.cacheDir, saved.parentFile)
        // the saved image tells which material it is
        val comment = JSONObject(ExifInterface(saved).getAttribute(ExifInterface.TAG_USER_COMMENT)!!)
        assertEquals("m1", comment.getString("material_id"))
        assertEquals("sticker", comment.getString("material_type"))
        // the downloaded copy is gone once it is in the gallery
        assertFalse(File(loaded.single()).exists())
    }

    /** The media store's rows: each row's file is written to the app's cache. */
    class MediaRows : ContentProvider() {
        /**
         * Values of every insert, in order; a row's id is its 1-based position in this list.
         */
        private val rows = mutableListOf<ContentValues>()

        override fun onCreate() = true

        /**
         * Maps a uri's id to the cache file media_<id>.
         */
        private fun file(uri: Uri) = File(context!!.cacheDir, "media_${ContentUris.parseId(uri)}")

        override fun insert(uri: Uri, values: ContentValues?): Uri {
            // A null value set still takes a row, so the returned ids count every insert.
            rows += values ?: ContentValues()
            // The first insert returns id 1, which matches the firstImage uri registered in the
            // download test.
            return ContentUris.withAppendedId(uri, rows.size.toLong())
        }

        override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                           selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
            MatrixCursor(arrayOf(MediaStore.MediaColumns.DATA)).apply { addRow(arrayOf(file(uri).path)) }

        /**
         * Updates and deletes change nothing and report 0 rows.
         */
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
        override fun getType(uri: Uri): String? = null
    }
}
