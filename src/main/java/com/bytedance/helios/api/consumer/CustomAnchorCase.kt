/*
 * Records a case by id with the top page, description and time taken at its start and at its stop;
 * times default to -1 and text to empty.
 */
package com.bytedance.helios.api.consumer

data class CustomAnchorCase(
        var caseId: String,
        var startTopPage: String? = "",
        var stopTopPage: String? = "",
        var startDescription: String? = "",
        var stopDescription:String? = "",
        var startTime:Long = -1,
        var stopTime:Long = -1

) {
    override fun toString(): String {
        return "CustomAnchorCase(caseId=$caseId, startTopPage=$startTopPage, startDescription=$startDescription, " +
                "stopDescription=$stopDescription, startTime=$startTime, stopTopPage=$stopTopPage,, stopTime=$stopTime)"
    }
}
