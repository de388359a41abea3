/*
 * Describes the Camera and CameraDevice hooks as index-aligned id, name and type arrays. Each
 * array has fourteen entries in matching order.
 */
package com.bytedance.helios.sdk.detector

object CameraHookInfo: HookInfo {
    override val shortName: String = "cr"

    override val name: String = "Camera"

    override val apiIds: IntArray = intArrayOf(
        100100,
        100101,
        100102,
        100103,
        100104,
        100105,
        100106,
        100200,
        100201,
        100202,
        100203,
        100204,
        100205,
        100206
    )

    /**
     * Camera_release and CameraDevice_close each appear twice, so only the id tells those entries
     * apart.
     */
    override val apiNames: Array<String> = arrayOf(
        "Camera_open",
        "Camera_release",
        "Camera_startPreview",
        "Camera_stopPreview",
        "Camera_lock",
        "Camera_unlock",
        "Camera_release",
        "CameraDevice_StateCallback_onOpened",
        "CameraDevice_close",
        "CameraCaptureSession_setRepeatingRequest",
        "CameraCaptureSession_setRepeatingBurst",
        "CameraCaptureSession_stopRepeating",
        "CameraDevice_close",
        "CameraManager_openCamera"
    )

    /**
     * Type 0 marks start-like calls and type 1 marks stop-like calls. 100106 and 100204 carry 3,
     * and 100206 carries 2.
     */
    override val apiTypes: IntArray = intArrayOf(
        0,
        1,
        0,
        1,
        0,
        1,
        3,
        0,
        1,
        0,
        0,
        1,
        3,
        2
    )
}
