/*
 * Base for collapsible container values; expand says whether their children are listed.
 */
package com.lm.components.lynx.view.json

/** 可扩展收缩的值节点 */
sealed class ExpandableNode {
    abstract val expand: Boolean
}
