// Stand-in for the announce SDK's permission-group item: the group, the event parameter, the
// texts, and whether the permission is granted (shown).
package com.lm.components.announce.c

data class AnnounceInfo(
    val permissionGroup: String,
    val eventParam: String,
    val content: String,
    val subContent: String,
    val warn: String
) {
    var shown: Boolean = false
}
