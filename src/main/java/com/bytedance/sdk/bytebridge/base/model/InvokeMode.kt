/*
 * Names the two invocation modes: synchronous and asynchronous.
 */
package com.bytedance.sdk.bytebridge.base.model

enum class InvokeMode {
    SYNC, ASYNC
}
