/*
 * Describes one bridge parameter by key, Java type, isParam flag and optional DefaultValue. The
 * companion holds the reference Types that MethodDesc.encodeParamType compares against to emit M
 * and C.
 */
package com.lm.components.lynx.bridge

import com.lm.components.lynx.bridge.annotation.DefaultValue
import com.zenlafen.react.bridge.Callback
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

data class ParamDesc(
    val key: String?,
    val type: Type,
    val isParam: Boolean,
    val defaultValue: DefaultValue?
) {
    companion object {
        /**
         * Stands for HashMap<String, Any>, with no owner type.
         */
        val mapType: Type = object : ParameterizedType {
            override fun getActualTypeArguments(): Array<Type> {
                return arrayOf(String::class.java, Any::class.java)
            }

            override fun getOwnerType(): Type? {
                return null
            }

            override fun getRawType(): Type {
                return HashMap::class.java
            }
        }

        val callbackType: Type = Callback::class.java
    }
}
