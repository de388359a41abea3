// Stands in for the Helios privacy SDK's settings listener.
package com.bytedance.helios.api.config

interface OnSettingsChangedListener {
    fun onSettingsChanged(oldModel: AbstractSettingsModel?, newModel: AbstractSettingsModel)
}
