package com.bytedance.expr.exception

/**
 * A failure with the code ExprEngine reports: 103 unknown function, 106 invalid identifier, 107
 * unparsable expression.
 */
class ExprException(val code: Int, message: String?) : RuntimeException(message)
