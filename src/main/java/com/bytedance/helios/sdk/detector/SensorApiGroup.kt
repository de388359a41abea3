/*
 * Declares the "ss" group, labelled "Sensor": six sensor API ids, each paired by position with the
 * name at the same index when SensitiveApiDetector registers the group.
 */
package com.bytedance.helios.sdk.detector

object SensorApiGroup: ApiGroup {
    override val apiIds: IntArray = intArrayOf(
        100700,// SensorManager#registerListener
        100701,// SensorManager#unregisterListener
        100702,// SensorManager#getSensorList
        100703,// SensorManager#getDefaultSensor
        100704,// SensorListener#onSensorChanged
        100705,// SensorEventListener#onSensorChanged
    )
    override val groupId: String = "ss"
    override val groupLabel: String = "Sensor"
    override val extraIds: IntArray =  intArrayOf(
        0,
        1
    )
    /**
     * Kept in the same order as apiIds, so 100704 maps to SensorListener_onSensorChanged and
     * 100705 to SensorEventListener_onSensorChanged.
     */
    override val apiNames: Array<String> = arrayOf(
        "SensorManager_registerListener",
        "SensorManager_unregisterListener",
        "SensorManager_getSensorList",
        "SensorManager_getDefaultSensor",
        "SensorListener_onSensorChanged",
        "SensorEventListener_onSensorChanged",
    )

}
