package com.lm.components.lynx.view.json

/** 括号节点 */
sealed class BracketNode : JsonNode()
