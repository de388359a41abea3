/*
 * Callback contract with one method per log level, each receiving a tag, source file, line,
 * function name and message.
 */
package com.bytedance.dreamworks.log

public interface INativeLogger {
    fun v(tag: String, file: String, line: Int, func: String, message: String)
    fun i(tag: String, file: String, line: Int, func: String, message: String)
    fun d(tag: String, file: String, line: Int, func: String, message: String)
    fun w(tag: String, file: String, line: Int, func: String, message: String)
    fun e(tag: String, file: String, line: Int, func: String, message: String)
}
