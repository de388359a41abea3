/*
 * Holds one process-wide ViewProviderHolder behind a lazily created singleton; setLocalConfig must
 * run before getLocalConfig, because reading the unset lateinit field throws.
 */
package com.bytedance.ies.xelement

class LocalConfigHolder private constructor() {
    private lateinit var localConfig : ViewProviderHolder

    fun getLocalConfig() = localConfig

    fun setLocalConfig(config: ViewProviderHolder) {
        localConfig = config
    }

    companion object {
        @get:JvmName("lazyInstance")
        private val instance: LocalConfigHolder by lazy { LocalConfigHolder()}

        fun getInstance() : LocalConfigHolder {
            return instance
        }
    }
}
