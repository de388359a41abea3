/*
 * Writes a model to a JSON cache file named cacheKey under cacheDir and passes the same model on
 * unchanged, so it can sit in the middle of a pipeline.
 */
package com.ss.ugc.effectplatform.task.pipeline

import common.core.io.file.PathUtils
import common.core.logger.Logger
import common.core.task.Step
import com.ss.ugc.effectplatform.bridge.json.JsonConverter
import kotlin.reflect.KClass

/**
 * PipeLine CacheWriter
 * Write Model to cache file
 */
class CacheWriter<T : Any>(private val converter: JsonConverter?,
                           private val cls: KClass<T>,
                           private val cacheDir: String,
                           private val cacheKey: String
) : Step<T, T> {
    override fun apply(param: T): T {
        try {
            val cachePath = cacheDir + PathUtils.separator() + cacheKey
            // Any old file is removed first, so if the converter is null or returns null, the key
            // is left with no file at all.
            if (PathUtils.exists(cachePath)) {
                PathUtils.delete(cachePath)
            }
            if (!PathUtils.exists(cacheDir)) {
                PathUtils.mkdirs(cacheDir, true)
            }
            converter?.toJson(param, cls)?.let {
                PathUtils.writeText(cachePath, it, true)
            }
        } catch (e: Exception) {
            // Failures are only logged and the model is still returned, so a failed cache write
            // does not fail the pipeline.
            e.message?.let { Logger.e("CacheWriterPipeLine", it) }
        }
        return param
    }

    companion object
}
