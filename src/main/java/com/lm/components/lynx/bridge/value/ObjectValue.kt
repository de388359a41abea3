/*
 * Wraps any non-null object, taking valueClass from its runtime class.
 */
package com.lm.components.lynx.bridge.value

class ObjectValue(override val value: Any) : TypedValue() {

    override val valueClass: Class<out Any?> = value.javaClass
}
