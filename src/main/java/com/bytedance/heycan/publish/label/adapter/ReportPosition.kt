/*
 * Supplies the position string that label adapters send with hashtag events.
 */
package com.bytedance.heycan.publish.label.adapter

enum class ReportPosition(
    val value: String
) {
    NONE(""),
    PublishEdit("publish_edit"),
    Display("hashtag_display"),
    Recommend("recommend"),
    RecentUse("recent_use"),
}
