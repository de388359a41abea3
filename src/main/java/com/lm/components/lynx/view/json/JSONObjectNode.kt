package com.lm.components.lynx.view.json

import org.json.JSONObject

/**
 * JSONObject对象，可扩展收缩的容器
 * @param expand 展开标识，false是收缩样式，隐藏内容
 * @param obj Object的数据
 */
data class JSONObjectNode(override val expand: Boolean, val obj: JSONObject) : ExpandableNode()
