/*
 * Runtime-visible parameter annotation giving a key and an isParam flag.
 */
package com.lm.components.lynx.bridge.annotation

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class LynxData(val key: String, val isParam: Boolean = false)
