/*
 * Sends one request for a page of a category's resources. fetchResources puts each optional
 * argument into the body only when it is non-null, always adds category_id, offset and count, and
 * wraps the map in a CategoryResourcesTask with a fresh random UUID string. execute then registers
 * the listener, if given, under the task's hash and submits the task to the request manager.
 */
package com.ss.ugc.effectplatform.artistapi.repository

import com.ss.ugc.effectplatform.ExecutionContext
import com.ss.ugc.effectplatform.artistapi.ArtistApiConfig
import com.ss.ugc.effectplatform.artistapi.model.GetResourcesInfoResponse
import com.ss.ugc.effectplatform.artistapi.model.PackOptionalModel
import com.ss.ugc.effectplatform.artistapi.model.StatisticsOptionalModel
import com.ss.ugc.effectplatform.artistapi.task.CategoryResourcesTask
import com.ss.ugc.effectplatform.callback.ResultCallback
import com.ss.ugc.effectplatform.task.pipeline.RetryTask
import java.util.UUID

class ResourceListFetcher(private val execContext: ExecutionContext, private val config: ArtistApiConfig) {
    fun fetchResources(
        appId: Int?,
        categoryId: Int,
        offset: Int,
        count: Int,
        needCache: Boolean,
        packOptional: Boolean?,
        replicateSdkVersion: String?,
        statisticsOptional: StatisticsOptionalModel?,
        listener: ResultCallback<GetResourcesInfoResponse>?
    ) {

        val requestParam = HashMap<String, Any>()
        appId?.let {
            requestParam["app_id"] = it
        }
        packOptional?.let {
            // The Boolean is wrapped in a PackOptionalModel rather than sent as it is.
            requestParam["pack_optional"] = PackOptionalModel(it)
        }
        statisticsOptional?.let {
            requestParam["statistics_optional"] = it
        }
        replicateSdkVersion?.let {
            requestParam["replicate_sdk_version"] = replicateSdkVersion
        }
        requestParam["category_id"] = categoryId
        requestParam["offset"] = offset
        requestParam["count"] = count


        val request = CategoryResourcesTask(execContext, config, requestParam, needCache, UUID.randomUUID().toString())
        execute(request, listener)
    }

    private fun <T : Any> execute(task: RetryTask<T>, listener: ResultCallback<T>?) {
        // Registering with the viewer before submitting means an observer exists by the time the
        // task can report a result.
        listener?.let {
            execContext.viewer.observe(task.hash(), it)
        }
        execContext.requestManager.submit(task)
    }
}
