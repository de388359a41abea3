/*
 * Base for rows that hold a value, either a primitive or a collapsible container.
 */
package com.lm.components.lynx.view.json

/** 键值对节点 */
sealed class ItemNode : JsonNode() {
    abstract val value: Any?
}
