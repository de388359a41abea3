/*
 * Formatter that puts a background color on every occurrence of keyword in the incoming text,
 * leaving the characters unchanged. An empty keyword returns the input as it is.
 */
package com.lm.components.lynx.view.json

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.CharacterStyle

class KeywordHighlighter(color: Int) : NodeFormatter {

    private val highlightSpan = BackgroundColorSpan(color)

    var keyword: String = ""

    override fun format(jsonNode: JsonNode, input: CharSequence): CharSequence {
        if (keyword.isEmpty()) return input
        val span = SpannableStringBuilder.valueOf(input)
        var index = 0
        while (index < span.length && index >= 0) {
            index = span.indexOf(keyword, index)
            if (index >= 0) {
                // 每处匹配使用单独的span实例，否则只有最后一处会被高亮
                span.setSpan(
                    CharacterStyle.wrap(highlightSpan),
                    index,
                    index + keyword.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                // Skipping past each match keeps matches from overlapping: in "aaa" with keyword
                // "aa" only 0..2 is marked, then indexOf returns -1 and ends the loop.
                index += keyword.length
            }
        }
        return span
    }
}
