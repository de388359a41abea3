/*
 * Contract for turning any object, possibly null, into a String.
 */
package com.lm.components.lynx.contract

interface ObjectSerializer {
    fun serialize(obj: Any?): String
}
