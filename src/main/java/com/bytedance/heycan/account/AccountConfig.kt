package com.bytedance.heycan.account

object AccountConfig {

// Server error codes mapped to the messages shown to the user
    val errorMessages = mapOf(
    4001 to "绑定剪映失败，剪映帐号已被绑定",
    4002 to "绑定剪映失败，帐号已绑定其他剪映账号，请先解绑",
    4003 to "解绑剪映失败，账号未绑定剪映账号",
    4004 to "查询用户信息失败",
    4005 to "ticket无效"
)

// App ids mapped to their app keys
    val appNames = mapOf(
    1775 to "videocut",
    1128 to "douyin"
)
}
