// Stands in for the Helios privacy SDK's log line: tag (a), message (b), level "d"/"i"/"w"/"e"
// (c) and throwable (d).
package com.bytedance.helios.api.c

class a_2(@JvmField val a: String, @JvmField val b: String?, @JvmField val c: String, @JvmField val d: Throwable? = null)
