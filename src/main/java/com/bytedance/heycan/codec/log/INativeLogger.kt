/*
 * Declares five log calls, each taking a tag, source file, line number, function name and message;
 * LogcatNativeLogger implements them.
 */
package com.bytedance.heycan.codec.log

interface INativeLogger {

    fun v(tag: String, file: String, line: Int, func: String, message: String)

    fun i(tag: String, file: String, line: Int, func: String, message: String)

    fun d(tag: String, file: String, line: Int, func: String, message: String)

    fun w(tag: String, file: String, line: Int, func: String, message: String)

    fun e(tag: String, file: String, line: Int, func: String, message: String)
}
