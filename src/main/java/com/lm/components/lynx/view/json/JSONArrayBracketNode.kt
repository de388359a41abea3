package com.lm.components.lynx.view.json

/**
 * JSON数组的括号节点
 * @param level 层级
 * @param isLast 对应的值节点是不是最后一个
 */
data class JSONArrayBracketNode(override val level: Int, override val isLast: Boolean) : BracketNode()
