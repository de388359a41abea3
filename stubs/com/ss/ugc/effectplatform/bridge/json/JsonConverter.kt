// Stands in for the effect SDK's JSON converter: turns JSON into models and back through the host's
// converter; a failure gives null.
package com.ss.ugc.effectplatform.bridge.json

import kotlin.reflect.KClass

class JsonConverter(private val converter: IJsonConverter) {
    fun <T : Any> fromJson(json: String, cls: KClass<T>): T? = try {
        converter.convertJsonToObj(json, cls.java)
    } catch (e: Exception) {
        null
    }

    fun <T : Any> toJson(obj: T, cls: KClass<T>): String? = try {
        converter.convertObjToJson(obj)
    } catch (e: Exception) {
        null
    }
}
