/*
 * Describes one bridge method backed by a reflected Method: its name, target thread, debounce and
 * sync flags, and its return and parameter descriptors. toSignature passes each ParamDesc type and
 * then the ReturnDesc type through the companion encoders to build a letter string, the shape that
 * pattern describes. lastCallTime is declared in the body, so equals, hashCode and copy ignore it,
 * and @Volatile makes writes to it visible across threads.
 */
package com.lm.components.lynx.bridge

import com.lm.components.lynx.bridge.annotation.CallThread
import java.lang.reflect.Method
import java.lang.reflect.Type
import org.json.JSONArray
import org.json.JSONObject

data class MethodDesc(
    val methodName: String,
    val callOn: CallThread,
    val debounce: Boolean,
    val isSync: Boolean,
    val method: Method,
    val returnDesc: ReturnDesc,
    val params: List<ParamDesc>
) {
    // One code per parameter, then ':' and the return code
    fun toSignature(): String {
        // Example: parameters (String, Int, Callback) with a Void.TYPE return give "SIC:U".
        val paramSig = StringBuilder()
        params.forEach {
            paramSig.append(encodeParamType(it.type))
        }
        return paramSig.append(':').append(encodeReturnType(returnDesc.type))
            .toString()
    }

    @Volatile
    var lastCallTime: Long = 0

    companion object {
        /**
         * In a full match this is a lone M or a run of the other letters, then ':' plus a return
         * letter, or C:U, so C fits only last and only with U.
         */
        private val signaturePattern = "(M|([BILFDSOAX]*))((:[UROSX])|(C:U))".toRegex()
        val pattern: Regex
            get() = signaturePattern

        // Single-letter codes for parameter types, as matched by [pattern]
        fun encodeParamType(type: Type): String = when (type) {
            ParamDesc.mapType -> "M"
            ParamDesc.callbackType -> "C"
            Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> "B"
            Int::class.javaPrimitiveType, Int::class.javaObjectType -> "I"
            Long::class.javaPrimitiveType, Long::class.javaObjectType -> "L"
            Float::class.javaPrimitiveType, Float::class.javaObjectType -> "F"
            Double::class.javaPrimitiveType, Double::class.javaObjectType -> "D"
            String::class.java -> "S"
            JSONObject::class.java -> "O"
            JSONArray::class.java -> "A"
            else -> "X"
        }

        // Single-letter codes for return types, as matched by [pattern]
        fun encodeReturnType(type: Type?): String = when (type) {
            BridgeResult::class.java -> "R"
            JSONObject::class.java -> "O"
            String::class.java -> "S"
            Void.TYPE -> "U"
            else -> "X"
        }
    }
}
