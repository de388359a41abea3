/*
 * Contract for decoding a JSON string into a value of a reflective Type.
 */
package com.lm.components.lynx.contract

import java.lang.reflect.Type

interface JsonDecoder {
    fun <T> fromJson(json: String, type: Type): T
}
