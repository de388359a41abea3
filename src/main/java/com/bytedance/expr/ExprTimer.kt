/*
 * Measures one execution in nanoseconds, from construction until stop, plus separately accumulated
 * identity time.
 */
package com.bytedance.expr

class ExprTimer {
     private val startNanos: Long = System.nanoTime()
     var elapsedNanos: Long = 0L
     var identityNanos: Long = 0L

    fun stop() {
        elapsedNanos = System.nanoTime() - startNanos
    }

    fun addIdentityNanos(nanos: Long) {
        identityNanos += nanos
    }
}
