/*
 * Names the two execution modes: synchronous and asynchronous.
 */
package com.bytedance.sdk.bytebridge.base.model

enum class ExecMode {
    SYNC,
    ASYNC;
}
