package com.lm.components.lynx.view.json

import org.json.JSONArray

/**
 * JSONArray对象，可扩展收缩的容器
 * @param expand 展开标识，false是收缩样式，隐藏内容
 * @param size Array里的个数
 * @param array Array对象
 */
data class JSONArrayNode(override val expand: Boolean, val size: Int, val array: JSONArray) : ExpandableNode()
