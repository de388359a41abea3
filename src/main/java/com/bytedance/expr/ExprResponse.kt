/*
 * Mutable result of one execution: value, status code, message and error.
 */
package com.bytedance.expr

data class ExprResponse(var result: Any? = null, var code: Int = 0, var msg: String? = null, var throwable: Throwable? = null)
