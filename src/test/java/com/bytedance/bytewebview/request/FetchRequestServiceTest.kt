/*
 * Sends real HTTP requests through RequestEngine and FetchRequestService to a LocalServer. The
 * callback puts each outcome, success or failure with its response, into a blocking queue, and the
 * test waits up to ten seconds per request. The routes echo the query, a header and the request
 * body, so the assertions show how a GET's params JSON becomes the query, how the header JSON
 * becomes request headers, how a POST's data JSON becomes a form body, and how a 500 reaches
 * onFailure with an HttpResponseException.
 */
package com.bytedance.bytewebview.request

import com.bytedance.bytewebview.jsb.BridgeRequest
import com.bytedance.bytewebview.jsb.BridgeResponse
import com.bytedance.bytewebview.jsb.FetchRequestService
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FetchRequestServiceTest {

    /**
     * A blocking queue is used because the callbacks may arrive on another thread; poll returns
     * null on timeout, which the !! turns into a failure.
     */
    private val outcomes = LinkedBlockingQueue<Pair<Boolean, BridgeResponse>>()
    private val callback = object : Callback2<BridgeRequest, BridgeResponse> {
        override fun onSuccess(request: BridgeRequest, data: BridgeResponse, fromCache: Boolean) {
            outcomes.add(true to data)
        }

        override fun onFailure(request: BridgeRequest, data: BridgeResponse) {
            outcomes.add(false to data)
        }
    }

    /**
     * Every request carries the same X-Page header, given as a JSON object, and a 5000 timeout.
     */
    private fun fetch(url: String, method: String, params: String? = null, data: String? = null) =
        RequestEngine.getInstance().fetch(
            BridgeRequest.Builder().setUrl(url).setMethod(method).setParams(params).setData(data)
                .setHeader("{\"X-Page\":\"artist\"}").setTimeout(5000).build(),
            FetchRequestService(), callback
        )

    @Test
    fun pageFetchesGoThroughTheHttpClientWithTheirParamsAndErrors() {
        val server = LocalServer.start()
        server.route("/web/items") { request ->
            LocalServer.Response.json(200, "{\"page\":\"${request.query["page"]}\",\"from\":\"${request.header("X-Page")}\"}")
        }
        server.route("/web/likes") { request -> LocalServer.Response.json(200, "{\"posted\":\"${request.bodyText()}\"}") }
        server.route("/web/broken") { LocalServer.Response.json(500, "{}") }

        // The params JSON {"page":"2"} is sent as the query page=2.
        fetch(server.baseUrl() + "/web/items", "get", params = "{\"page\":\"2\"}")
        val get = outcomes.poll(10, TimeUnit.SECONDS)!!
        assertTrue(get.first)
        assertEquals(200, get.second.code)
        assertEquals("{\"page\":\"2\",\"from\":\"artist\"}", get.second.body)

        // With an upper-case method and a data JSON of {"id":"7"}, the server receives the form
        // body id=7.
        fetch(server.baseUrl() + "/web/likes", "POST", data = "{\"id\":\"7\"}")
        assertEquals("{\"posted\":\"id=7\"}", outcomes.poll(10, TimeUnit.SECONDS)!!.second.body)

        fetch(server.baseUrl() + "/web/broken", "get")
        val failed = outcomes.poll(10, TimeUnit.SECONDS)!!
        assertEquals(false, failed.first)
        // The failure's error is an HttpResponseException carrying the server's 500.
        assertEquals(500, (failed.second.error as HttpResponseException).statusCode)
    }
}
