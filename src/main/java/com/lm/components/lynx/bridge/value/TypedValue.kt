/*
 * Sealed base pairing a value with its class; wrap always yields ObjectValue.
 */
package com.lm.components.lynx.bridge.value

sealed class TypedValue {

    abstract val valueClass: Class<*>;

    abstract val value: Any?

    companion object {
        fun wrap(obj: Any): TypedValue {
            return ObjectValue(obj);
        }
    }
}
