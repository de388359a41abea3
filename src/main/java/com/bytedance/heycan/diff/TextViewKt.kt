/*
 * Adds space after each line break of a TextView's text. It parses the text as HTML, then inserts
 * after every newline a placeholder character drawn as a one-pixel-wide image of the computed
 * height.
 */
package com.bytedance.heycan.diff

import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bytedance.heycan.R

fun TextView.setParagraphSpacing(paragraphSpacing: Int) {
    val spanned = Html.fromHtml(text.toString(), null, null)
    if (!spanned.contains("\n")) {
        text = spanned
        return
    }
    val indices = mutableListOf<Int>()
    var index = spanned.indexOf("\n")
    indices.add(index)
    while (index != -1) {
        index = spanned.indexOf("\n", index + 1)
        if (index != -1) {
            indices.add(index)
        }
    }

    val textLineHeight = lineHeight.toFloat()
    val spanString = SpannableStringBuilder(spanned)
    // If the drawable cannot be loaded, the text stays as it was, without the HTML parsing
    // applied.
    ContextCompat.getDrawable(context, R.drawable.paragraph_space)?.also { drawable ->
        val lineExtra = 1.2
        val scale = context.resources.displayMetrics.density
        // Example with lineHeight 60, lineSpacingExtra 0, density 3 and paragraphSpacing 8: 60 /
        // 1.2 + 8 * 3 = 74 pixels.
        val height =
            ((textLineHeight - this.lineSpacingExtra * scale) / lineExtra + (paragraphSpacing - this.lineSpacingExtra) * scale).toInt()
        drawable.setBounds(0, 0, 1, height)

        // Each earlier insertion shifts the following line breaks by one character
        indices.forEachIndexed { count, i ->
            val position = i + count
            // Newlines at 5 and 10 give placeholders at 6 and 12.
            spanString.insert(position + 1, "#")
            spanString.setSpan(ImageSpan(drawable), position + 1, position + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        }
        text = spanString
    }
}

fun TextView.applyParagraphSpacing(paragraphSpacing: Int) = setParagraphSpacing(paragraphSpacing)
