// Stands in for the Helios privacy SDK's API statistics listener.
package com.bytedance.helios.api.c

interface b_2 {
    fun a(map: Map<String, Any>)
}
