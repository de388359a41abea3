/*
 * Renders a throwable as text: a header line with the given message, then every stack frame not
 * from this object. Formatting stops with an exception if the @SafeCheck method of
 * ApiCallMonitorImpl appears twice in the trace. That method's name is found once by reflection
 * and then cached.
 */
package com.bytedance.timonlibrary.monitor.api.call.stacktrace

import com.bytedance.timonlibrary.core.TimonLogger
import com.bytedance.timonlibrary.monitor.api.call.ApiCallMonitorImpl
import com.bytedance.timonlibrary.monitor.api.call.annotation.SafeCheck

object StackTraceUtils {

    // "<class>.<method>" of the last @SafeCheck method declared in ApiCallMonitorImpl
    private val safeCheckName: String by lazy(LazyThreadSafetyMode.NONE) {
        val cls = ApiCallMonitorImpl::class.java.name
        val methods = ApiCallMonitorImpl::class.java.declaredMethods
            .filter { method ->
                method.isAnnotationPresent(SafeCheck::class.java)
            }
        // With no @SafeCheck method, last throws NoSuchElementException the first time
        // safeCheckName is read.
        val method = methods.last { true }
        "$cls.${method.name}"
    }

    fun formatStackTrace(throwable: Throwable, message:String): String {
        val otherStackTraceElements = mutableListOf<StackTraceElement>()
        var countSkipSelfStack = 0

        throwable.stackTrace.forEach {
            if ("${it.className}.${it.methodName}" == safeCheckName) {
                TimonLogger.debug(
                    TAG,
                    "getAndRemoveSelfStack: @SafeCheck:$safeCheckName exist=$countSkipSelfStack"
                )
                // The first match takes the count from 0 to 1, and a second match reaches 2 and
                // throws, so no string is returned.
                countSkipSelfStack++
                if (countSkipSelfStack >= 2) {
                    throw IllegalAccessException("Over Stack Trace, force exit.")
                }
            }
            // Because this matches with contains, nested and lambda classes of this object are
            // dropped too, since their names start with its own; the @SafeCheck frame itself is
            // kept.
            if (!(it.className.isNullOrEmpty() || it.className.contains(this::class.java.name))) {
                otherStackTraceElements.add(it)
            }
        }

        // "<throwable class>: <message>", then one "at <frame>" line per kept frame
        val sb = StringBuilder().apply {
            append(throwable.javaClass.name).append(": ").append(message)
                .append("\n")
            otherStackTraceElements.forEach {
                append("at ").append(it.toString()).append("\n")
            }
        }

        return sb.toString()
    }

    private const val TAG = "StackTraceUtils"
}
