/*
 * Exercises ResourceListFetcher against a local HTTP server. Resources are first posted to the
 * server's add_resource route. Each test then builds a fetcher from an ArtistApiConfig whose
 * effect directory lies in a temporary folder. fetchResources reports through a callback that
 * pushes each success response or failure exception onto a blocking queue, and tests read these
 * outcomes in order with next(). The cases cover a cache-only miss, a network page later served
 * from disk, retry counts, and a nonzero ret.
 */
package com.ss.ugc.effectplatform.artistapi.repository

import com.google.gson.Gson
import com.ss.ugc.effectplatform.ExecutionContext
import com.ss.ugc.effectplatform.artistapi.ArtistApiConfig
import com.ss.ugc.effectplatform.artistapi.model.GetResourcesInfoResponse
import com.ss.ugc.effectplatform.bridge.json.IJsonConverter
import com.ss.ugc.effectplatform.bridge.json.JsonConverter
import com.ss.ugc.effectplatform.callback.ResultCallback
import com.ss.ugc.effectplatform.model.EffectException
import com.ss.ugc.effectplatform.network.http.OkHttpNetworkClient
import localserver.LocalServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class ResourceListFetcherTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val server = LocalServer.start()
    /**
     * Carries results from the callback's thread to the test thread; a response and an exception
     * are told apart by their type.
     */
    private val outcomes = LinkedBlockingQueue<Any>()
    private val listener = object : ResultCallback<GetResourcesInfoResponse> {
        override fun onSuccess(response: GetResourcesInfoResponse) { outcomes.add(response) }
        override fun onFailure(response: GetResourcesInfoResponse?, exception: EffectException) { outcomes.add(exception) }
    }
    private val gson = object : IJsonConverter {
        override fun <T> convertJsonToObj(json: String, cls: Class<T>): T = Gson().fromJson(json, cls)
        override fun <T> convertObjToJson(obj: T): String = Gson().toJson(obj)
    }

    /**
     * Builds a new OkHttp client and config on each call; fetched items are expected to get file
     * paths under the "artist" folder of the temporary directory.
     */
    private fun fetcher(host: String, appId: String?, retries: Int): ResourceListFetcher {
        val client = OkHttpNetworkClient()
        val config = ArtistApiConfig.Builder().host(host).appId(appId).retryCount(retries)
            .effectDir(File(tmp.root, "artist").path).networkClient(client).jsonConverter(JsonConverter(gson)).build()
        return ResourceListFetcher(ExecutionContext(client, config.jsonConverter), config)
    }

    /**
     * Posts one resource with source 3 under the given category; a resource posted as "a" is
     * expected back with identityID "a3".
     */
    private fun addResource(category: Int, id: String) {
        val connection = URL(server.baseUrl() + "/artist/v1/effect/add_resource?category_id=$category").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write("""{"common_attr":{"id":"$id","source":3,"effect_type":1}}""".toByteArray()) }
        assertEquals(200, connection.responseCode)
    }

    /**
     * Waits up to ten seconds; if nothing arrives the poll returns null and the !! fails the test.
     */
    private fun next(): Any = outcomes.poll(10, TimeUnit.SECONDS)!!

    @Test
    fun aCategoryPageIsFetchedAndKeptOnDisk() {
        listOf("a", "b", "c").forEach { addResource(41, it) }
        val fetcher = fetcher(server.baseUrl(), "1234", 1)

        // nothing kept yet: a cache-only fetch fails
        fetcher.fetchResources(1234, 41, 0, 2, true, null, null, null, listener)
        assertTrue((next() as EffectException).message!!.contains("Invalid effect list cache"))

        // Three resources fetched from offset 0 with a count of 2: the first two come back and
        // has_more is true.
        fetcher.fetchResources(1234, 41, 0, 2, false, null, null, null, listener)
        val page = next() as GetResourcesInfoResponse
        assertEquals(listOf("a3", "b3"), page.data!!.effect_item_list!!.map { it.identityID })
        assertEquals(File(tmp.root, "artist/a3").path, page.data!!.effect_item_list!![0].filePath)
        assertEquals(true, page.data!!.has_more)
        // The last recorded request carries the configured appId as the aid query parameter and
        // the category id in its JSON body.
        val sent = server.received.last()
        assertEquals("1234", sent.query["aid"])
        assertEquals(41, JSONObject(sent.bodyText()).getInt("category_id"))

        // the same page again, from the disk cache without a request
        val requests = server.received.size
        fetcher.fetchResources(1234, 41, 0, 2, true, null, null, null, listener)
        val cached = next() as GetResourcesInfoResponse
        assertEquals(listOf("a3", "b3"), cached.data!!.effect_item_list!!.map { it.identityID })
        assertEquals(File(tmp.root, "artist/b3").path, cached.data!!.effect_item_list!![1].filePath)
        assertEquals(requests, server.received.size)
    }

    @Test
    fun failedAttemptsAreRetriedUpToTheRetryCount() {
        val calls = AtomicInteger()
        // Answers 500 unless the running call count is a multiple of three.
        server.route("/flaky/artist/v1/effect/get_resources_by_category_id") {
            if (calls.incrementAndGet() % 3 != 0) LocalServer.Response.json(500, "{}")
            else LocalServer.Response.json(200, """{"ret":"0","data":{"effect_item_list":[]}}""")
        }
        // With a retry count of 3, calls 1 and 2 fail and call 3 succeeds, so the counter ends at
        // 3: the retry count is the total number of attempts.
        fetcher(server.baseUrl() + "/flaky", "1", 3).fetchResources(1, 5, 0, 10, false, null, null, null, listener)
        assertTrue(next() is GetResourcesInfoResponse)
        assertEquals(3, calls.get())

        // With 2 attempts, calls 4 and 5 both fail, so the 500 is reported and the counter stops
        // at 5.
        fetcher(server.baseUrl() + "/flaky", "1", 2).fetchResources(1, 5, 0, 10, false, null, null, null, listener)
        assertEquals("http status 500", (next() as EffectException).message)
        assertEquals(5, calls.get())
    }

    @Test
    fun aNonZeroRetIsAnApiFailure() {
        // no aid in the config: the server refuses with ret 1001
        fetcher(server.baseUrl(), null, 1).fetchResources(null, 41, 0, 2, false, null, null, null, listener)
        val failure = next() as EffectException
        // The ret value from the response becomes the exception's errorCode.
        assertEquals(1001, failure.errorCode)
        assertTrue(failure.message!!.contains("aid missing"))
    }
}
