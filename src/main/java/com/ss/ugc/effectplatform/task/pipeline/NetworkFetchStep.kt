package com.ss.ugc.effectplatform.task.pipeline

import com.ss.ugc.effectplatform.bridge.json.JsonConverter
import common.core.task.Step
import kotlin.reflect.KClass

/**
 * Turns the fetched JSON into the response model; no converter or no model fails the pipeline.
 */
class NetworkFetchStep<T : Any>(private val converter: JsonConverter?, private val model: KClass<T>) : Step<String, T> {
    override fun apply(param: String): T =
        converter?.fromJson(param, model) ?: throw IllegalStateException("convertJsonToObject failed")
}
