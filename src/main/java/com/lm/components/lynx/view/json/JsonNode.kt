package com.lm.components.lynx.view.json

/** 转换成RecyclerView支持的单个条目选项 */
sealed class JsonNode {
    /** 层级 */
    abstract val level: Int
    /** 最后一项 */
    abstract val isLast: Boolean
}
