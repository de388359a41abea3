/*
 * Subclasses supply the device, user, session and extra values. Patch and plugin info always come
 * back empty.
 */
package com.lm.components.crash

abstract class CrashCommonParams {
    fun getPatchInfo(): List<String?> {
        return ArrayList<String?>()
    }

    fun getPluginInfo(): MutableMap<String?, Int?> {
        return HashMap<String?, Int?>()
    }

    abstract fun getDeviceId(): String
    abstract fun getUserId(): Long
    abstract fun getExtraParams(): Map<String, Any?>?
    abstract fun getSessionId(): String

    fun getCommonParams(): MutableMap<String, Any?> {
        // Reads NpthManager.mNpthConfig, so it throws until NpthManager.init has run. Extra keys
        // overwrite config keys with the same name, and a null extra map leaves the config map
        // unchanged.
        return getExtraParams().let {
            NpthManager.mNpthConfig.toMap().also {
                params -> if (null != it) params.putAll(it)
            }
        }
    }
}
