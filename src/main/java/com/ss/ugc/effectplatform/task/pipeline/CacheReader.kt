/*
 * Reads a cached JSON file into a model of type T, as a pipeline step whose input is the file name
 * under cacheDir. A missing file, null file text, a null converter and a failed conversion all end
 * in the same RuntimeException, so callers cannot tell these cases apart.
 */
package com.ss.ugc.effectplatform.task.pipeline

import common.core.io.file.PathUtils
import common.core.logger.Logger
import common.core.task.Step
import com.ss.ugc.effectplatform.bridge.json.JsonConverter
import kotlin.reflect.KClass

/**
 * PipeLine CacheReader
 * Read Model from cache file
 */
class CacheReader<T:Any>(private val converter: JsonConverter?,
                             private val cls: KClass<T>,
                             private val cacheDir: String) : Step<String, T> {
    override fun apply(param: String) : T {
        val cachePath = cacheDir + PathUtils.separator() + param
        if (!PathUtils.exists(cachePath)) {
            Logger.e("CacheReaderPipeLine", "cache file not exist")
            throw RuntimeException("Invalid effect list cache !!!")
        }

        val cacheContent = PathUtils.readText(cachePath)
        val model = cacheContent?.let { converter?.fromJson(it, cls) }
        if (model != null) {
            return model
        } else {
            Logger.e("CacheReaderPipeLine", "convertJsonToObject failed")
            throw RuntimeException("Invalid effect list cache !!!")
        }
    }

    companion object
}
