/*
 * Describes the audio hooks as three index-aligned arrays. Position i of apiIds, apiTypes and
 * apiNames belongs to the same hooked call, so all three must keep thirteen entries in the same
 * order.
 */
package com.bytedance.helios.sdk.detector

object AudioRecordHookInfo: HookInfo {
    override val shortName: String = "ar"

    override val name: String = "AudioRecord"

    override val apiIds: IntArray = intArrayOf(
        100400,
        100401,
        100402,
        100403,
        100404,
        100405,

        102200,
        102201,
        102202,

        100500,
        100501,
        100502,
        100503
    )

    /**
     * Start-like calls carry 0 and stop or release calls carry 1. The ids in AudioRecordDetector's
     * type-3 table carry 3.
     */
    override val apiTypes: IntArray = intArrayOf(
        0,
        1,
        0,
        1,
        3,
        3,

        3,
        3,
        3,

        0,
        1,
        0,
        1,
    )

    /**
     * Names repeat (100400 and 100402), so only the id tells those entries apart.
     */
    override val apiNames: Array<String> = arrayOf(
        "AudioRecord_startRecording",
        "AudioRecord_stop",
        "AudioRecord_startRecording",
        "AudioRecord_release",
        "AudioRecord_stop",
        "AudioRecord_release",

        "AudioMonitorInterface_audioStartError",
        "AudioMonitorInterface_audioStopError",
        "AudioMonitorInterface_audioReleaseError",

        "MediaRecorder_prepare",
        "MediaRecorder_release",
        "MediaRecorder_start",
        "MediaRecorder_stop"
    )
}
