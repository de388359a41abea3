/*
 * Walks the receiver's superclass chain for an exact class match, so interfaces never match.
 */
package com.bytedance.dreamworks.utils

fun <T> Any.isInstanceOf(clazz: Class<T>): Boolean {
    var targetClass: Class<*>? = javaClass
    do {
        if (targetClass == clazz) {
            return true
        }
        targetClass = targetClass!!.superclass
    } while (targetClass != null)
    return false
}
