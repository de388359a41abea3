package com.lm.components.lynx.view.json

/**
 * JSON数组中的单个值节点
 * @param level 层级
 * @param isLast 是不是最后一个
 * @param value 值内容，支持可扩展收缩容器JSONObjectNode
 */
data class JSONArrayItemNode(
    override val level: Int,
    override val isLast: Boolean,
    val index: Int,
    override val value: Any?
) : ItemNode()
