/*
 * Tests RequestEngine's prefetch cache and its sharing of running requests using a fake service.
 * The fake service never answers by itself; it stores each request with its listener, and the test
 * answers by calling onResponse, which fixes the order of results. Requests are keyed by URL, so a
 * repeated URL can be served from a prefetched result once, or joined to an identical request that
 * is still running. The log lists each callback with its body, or failure code, and whether it
 * came from cache.
 */
package com.bytedance.bytewebview.request

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RequestEngineTest {

    /**
     * The key is the URL alone, so two Fetch objects with the same URL count as the same request.
     */
    class Fetch(url: String, prefetch: Boolean = false) : Request2() {
        init {
            this.url = url
            this.prefetch = prefetch
        }

        override fun getKey(): String = url
    }

    /**
     * success is true only for code 200, so the Result(500, null) below takes the failure path.
     */
    class Result(code: Int, body: String?) : Response2() {
        init {
            this.code = code
            this.body = body
            this.success = code == 200
        }
    }

    /** Holds each request until the test answers it. */
    private val sent = mutableListOf<Pair<Fetch, RequestService.ResponseListener<Result>>>()
    /**
     * Only records the call, so the number of real sends is sent.size.
     */
    private val service = RequestService<Fetch, Result> { request, listener -> sent.add(request to listener) }
    private val log = mutableListOf<String>()
    private val callback = object : Callback2<Fetch, Result> {
        override fun onSuccess(request: Fetch, data: Result, fromCache: Boolean) {
            log.add("${request.url} ${data.body} cache=$fromCache")
        }

        override fun onFailure(request: Fetch, data: Result) {
            log.add("${request.url} failed ${data.code}")
        }
    }

    @Test
    fun prefetchedResultsServeTheNextFetchOnceAndRunningFetchesAreShared() {
        val engine = RequestEngine.getInstance()
        // a prefetch is sent once, and its result waits in the cache for the page's own fetch
        engine.fetch(Fetch("https://web.example/feed", prefetch = true), service, callback)
        assertEquals(1, sent.size)
        // Answering the prefetch reports feed-1 to its own callback with cache=false and keeps the
        // result for the next fetch.
        sent[0].second.onResponse(Result(200, "feed-1"))
        engine.fetch(Fetch("https://web.example/feed"), service, callback)
        // Still one send: the page's fetch is served the cached feed-1 with cache=true.
        assertEquals(1, sent.size)
        // the cached result serves one fetch only
        engine.fetch(Fetch("https://web.example/feed"), service, callback)
        // The cache was used up by the previous fetch, so this one goes out as the second send.
        assertEquals(2, sent.size)
        sent[1].second.onResponse(Result(200, "feed-2"))

        // a fetch that arrives while the same one runs waits for its result
        engine.fetch(Fetch("https://web.example/user"), service, callback)
        engine.fetch(Fetch("https://web.example/user"), service, callback)
        // The second user fetch joins the one already running, so only three sends exist in total.
        assertEquals(3, sent.size)
        // The single 500 answer fails both waiting user fetches, giving two identical failure
        // lines.
        sent[2].second.onResponse(Result(500, null))

        assertEquals(
            listOf(
                "https://web.example/feed feed-1 cache=false",
                "https://web.example/feed feed-1 cache=true",
                "https://web.example/feed feed-2 cache=false",
                "https://web.example/user failed 500",
                "https://web.example/user failed 500"
            ),
            log
        )
    }
}
