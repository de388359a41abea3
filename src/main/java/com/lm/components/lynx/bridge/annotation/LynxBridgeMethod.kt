/*
 * A runtime-visible marker naming a bridge function, with its CallThread (default DEFAULT) and
 * sync flag (default false).
 */
package com.lm.components.lynx.bridge.annotation

import java.lang.annotation.Inherited

@Inherited
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class LynxBridgeMethod(
    val name: String,
    val thread: CallThread = CallThread.DEFAULT,
    val sync: Boolean = false
)
