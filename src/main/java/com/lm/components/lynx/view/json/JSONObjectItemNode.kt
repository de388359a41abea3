package com.lm.components.lynx.view.json

/**
 * JSONObject中的单个键值节点
 * @param level 层级
 * @param isLast 是不是最后一个
 * @param key 键名称
 * @param value 值内容，支持可扩展收缩容器JSONObjectNode
 */
data class JSONObjectItemNode(
    override val level: Int,
    override val isLast: Boolean,
    val key: String,
    override val value: Any?
) : ItemNode()
