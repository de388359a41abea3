/*
 * Fetches the artist resources for a category and keeps a cache entry keyed by a hash built from
 * the request. When caching is on, execute reads the response from the cache store, assigns effect
 * file paths and delivers it. Otherwise the inherited RetryTask flow runs, and buildPipeline
 * writes each response to the cache before assigning the paths. Reads and writes must use the same
 * key, so both go through buildUrl on the same NetRequest.
 */
package com.ss.ugc.effectplatform.artistapi.task

import core.base.crypto.ByteEncoding
import core.base.crypto.HashBuilder
import core.base.chain.IEditor
import com.ss.ugc.effectplatform.ExecutionContext
import com.ss.ugc.effectplatform.network.http.NetRequest
import com.ss.ugc.effectplatform.artistapi.ArtistApiConfig
import com.ss.ugc.effectplatform.artistapi.util.ArtistRequestBuilder
import com.ss.ugc.effectplatform.artistapi.util.EffectPathHelper
import com.ss.ugc.effectplatform.artistapi.model.GetResourcesInfoResponse
import com.ss.ugc.effectplatform.util.UrlHelper
import com.ss.ugc.effectplatform.model.EffectException
import com.ss.ugc.effectplatform.task.pipeline.CacheReader
import com.ss.ugc.effectplatform.task.pipeline.CacheWriter
import com.ss.ugc.effectplatform.task.pipeline.RetryTask

class CategoryResourcesTask private constructor(
    private val execContext: ExecutionContext,
    val config: ArtistApiConfig,
    private val netRequest: NetRequest,
    private val cacheEnabled: Boolean,
    taskFlag: String
) : RetryTask<GetResourcesInfoResponse>(
    execContext,
    config.retryCount,
    netRequest,
    GetResourcesInfoResponse::class,
    taskFlag
) {
    /**
     * Builds the NetRequest from requestParam and the category resources path. The primary
     * constructor is private, so every instance gets its request through this builder.
     */
    constructor(
        execContext: ExecutionContext,
        config: ArtistApiConfig,
        requestParam: HashMap<String, Any>,
        cacheEnabled: Boolean,
        taskFlag: String
    ) : this(
        execContext,
        config,
        ArtistRequestBuilder.buildRequest(
            config,
            requestParam,
            "/artist/v1/effect/get_resources_by_category_id"
        ),
        cacheEnabled,
        taskFlag
    )

    /**
     * With caching off, the inherited RetryTask flow runs. With caching on, this branch reads only
     * the cached response for buildUrl's key, fills in file paths and delivers it, and it never
     * calls super.execute.
     */
    override fun execute() {
        if (!cacheEnabled) {
            super.execute()
            return
        }
        try {
            val url = buildUrl()
            val cacheEditor = CacheReader(
                execContext.getCacheStore(),
                GetResourcesInfoResponse::class,
                config.getEffectDir()
            )
            val handledEditor: IEditor<String, GetResourcesInfoResponse> =
                CacheReadChain(cacheEditor) { response: GetResourcesInfoResponse ->
                    EffectPathHelper.assignFilePaths(config.getEffectDir(), response.data?.effect_item_list)
                    response
                }
            val result = handledEditor.process(url)
            deliverResult(result)
        } catch (e: Exception) {
            deliverError(EffectException(e))
        }
    }

    override fun buildPipeline(): IEditor<GetResourcesInfoResponse, GetResourcesInfoResponse> {
        // 计算缓存键并创建缓存写入编辑器
        val url = buildUrl()
        // The key must equal the one execute reads; otherwise a written response would never be
        // found on a later cached run.
        val cacheEditor = CacheWriter(
            execContext.getCacheStore(),
            GetResourcesInfoResponse::class,
            config.getEffectDir(),
            url
        )
        // 处理请求结果，并为特效赋予文件路径
        return CacheWriteChain(cacheEditor) { response: GetResourcesInfoResponse ->
            EffectPathHelper.assignFilePaths(config.getEffectDir(), response.data?.effect_item_list)
            response
        }
    }

    /**
     * Appends each listed key and its non-null value to the path, in the map's iteration order,
     * then hashes and encodes the result. For example, offset=0 and count=20 give the path
     * followed by offset0count20 before hashing. Any other keys are ignored, and a different
     * iteration order yields a different key.
     */
    private fun buildUrl(): String {
        // With no params, the key is the hash of the bare path, so every such request shares one
        // cache entry.
        val params = netRequest.params ?: return ByteEncoding.encode(
            HashBuilder().update(UrlHelper.encode("/artist/v1/effect/get_resources_by_category_id")).digest()
        )
        // 首先用接口路径初始化拼接字符串
        var url = "/artist/v1/effect/get_resources_by_category_id"
        params.keys.toList().forEach { key ->
            val value = netRequest.params?.get(key)
            when (key) {
                "app_id", "offset", "count", "category_id", "replicate_sdk_version" -> {
                    if (value != null) {
                        url = "$url$key$value"
                        // This only leaves the current lambda call, acting like continue; the loop
                        // still visits every key.
                        return@forEach
                    }
                }
            }
        }
        // 对拼接结果计算摘要，作为缓存键
        return ByteEncoding.encode(HashBuilder().update(UrlHelper.encode(url)).digest())
    }

    /**
     * Runs the cache editor first, then applies the transform to its output. CacheWriteChain below
     * composes in exactly the same way.
     */
    private class CacheReadChain<I, M, O>(
        private val first: IEditor<I, M>,
        private val transform: (M) -> O
    ) : IEditor<I, O> {
        override fun process(t: I): O {
            val m = first.process(t)
            return transform(m)
        }
    }

    private class CacheWriteChain<I, M, O>(
        private val first: IEditor<I, M>,
        private val transform: (M) -> O
    ) : IEditor<I, O> {
        override fun process(t: I): O {
            val m = first.process(t)
            return transform(m)
        }
    }
}
