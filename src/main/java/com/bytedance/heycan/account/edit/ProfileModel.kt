/*
 * Immutable holder of the three profile text values that bindProfile draws.
 */
package com.bytedance.heycan.account.edit

data class ProfileModel(
    val avatarUrl: String,
    val nickName: String,
    val summary: String
)
