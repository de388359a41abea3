// Stands in for the effect SDK's JSON converter type, which the host app implements.
package com.ss.ugc.effectplatform.bridge.json

interface IJsonConverter {
    fun <T> convertJsonToObj(json: String, cls: Class<T>): T

    fun <T> convertObjToJson(obj: T): String
}
