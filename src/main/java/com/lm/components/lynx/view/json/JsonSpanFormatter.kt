/*
 * Renders one node of a JSON tree as a line of text. It appends to the given text a colored key or
 * array index, then either a colored primitive value or a container marker, then a separating
 * comma when one is needed. format handles the node kind and the comma rule, while appendValue
 * chooses between the open-container, collapsed-container and primitive forms. Keys and primitive
 * values each get one of the two color spans built from the constructor colors.
 */
package com.lm.components.lynx.view.json

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.annotation.ColorInt

class JsonSpanFormatter(
    @ColorInt keyColor: Int,
    @ColorInt valueColor: Int
) :
    NodeFormatter {

    private val keySpan = ForegroundColorSpan(keyColor)
    private val valueSpan = ForegroundColorSpan(valueColor)

    override fun format(node: JsonNode, inputText: CharSequence): CharSequence {
        // valueOf returns inputText itself when it is already a SpannableStringBuilder, so such
        // input is changed in place and returned; any other text is copied first.
        val builder = SpannableStringBuilder.valueOf(inputText)

        when (node) {
            is JSONObjectItemNode -> {
                // Level 0 is the root and shows no key label; a level 1 key "id" with value 5 that
                // is not last becomes "id": 5, with only "id" in the key color and 5 in the value
                // color.
                if (node.level != 0) {
                    val keySpannable = SpannableString("\"" + node.key + "\"")
                    keySpannable.setSpan(
                        keySpan,
                        0,
                        keySpannable.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    builder.append(keySpannable)
                    builder.append(": ")
                }
                appendValue(node.level, node.value, builder)
            }

            is JSONArrayItemNode -> {
                if (node.level != 0) {
                    builder.append("[${node.index}]: ")
                }
                appendValue(node.level, node.value, builder)
            }

            is JSONObjectBracketNode -> {
                builder.append("}")
            }

            is JSONArrayBracketNode -> {
                builder.append("]")
            }
        }

        // An item whose value is an expanded container gets no comma here, because the container's
        // contents follow it; closing bracket nodes add their own comma when they are not last.
        if (!node.isLast) {
            if (node is ItemNode) {
                if ((node.value as? ExpandableNode)?.expand != true) {
                    builder.append(",")
                }
            } else {
                builder.append(",")
            }
        }

        return builder
    }

    private fun appendValue(level: Int, value: Any?, builder: SpannableStringBuilder) {
        when (value) {
            is JSONObjectNode -> {
                if (value.expand) {
                    if (level == 0) {
                        builder.append("{")
                    } else {
                        builder.append("➖Object{")
                    }
                } else {
                    builder.append("➕Object{...}")
                }
            }

            is JSONArrayNode -> {
                if (value.expand) {
                    if (level == 0) {
                        builder.append("[")
                    } else {
                        builder.append("➖Array[")
                    }
                } else {
                    // A collapsed array shows its size, e.g. three elements give ➕Array[3].
                    builder.append("➕Array[${value.size}]")
                }
            }

            else -> {
                // Strings are quoted and every other value, null included, prints through its
                // string form, so 5 prints as 5 and null as null.
                val valueSpannable = SpannableString(if (value is String) "\"$value\"" else "$value")
                valueSpannable.setSpan(
                    valueSpan,
                    0,
                    valueSpannable.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                builder.append(valueSpannable)
            }
        }
    }
}
