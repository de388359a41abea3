/*
 * Limits an edit box to a GB18030 byte budget: it computes the bytes left once the replaced range
 * is freed, then rejects, trims or accepts the incoming text.
 */
package com.bytedance.heycan.util

import android.text.InputFilter
import android.text.Spanned
import com.bytedance.heycan.diff.getGb18030Length
import java.nio.charset.Charset

/**
 * 编辑框限制最大字节长度过滤器<br>
 *
 * 计算字节时统一使用GB18030
 */
class ByteLengthFilter(maxEN: Int) : InputFilter {
    /**
     * The budget in bytes is twice maxEN, so maxEN 10 allows 20 bytes: 20 ASCII letters or 10
     * Chinese characters, which take two bytes each in GB18030.
     */
    private val max: Int = maxEN * 2

    override fun filter(source: CharSequence, start: Int, end: Int,
        dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val sourceText = source.subSequence(start, end).toString()
        val destText = dest.subSequence(dstart, dend).toString()
        val destLen = dest.toString().getGb18030Length()//输入之前EditText已输入的字节长度
        val sourceLen = sourceText.getGb18030Length()
        val replaceLen = destText.getGb18030Length()//被替换掉的字节长度
        // 计算剩余可输入的字节长度
        val keep: Int = max - (destLen - replaceLen)
        // keep is the room left after the replaced span is freed; with max 20, 18 bytes present
        // and 2 being replaced, keep is 4.
        if (keep <= 0 || (max == destLen && replaceLen == 0)) {
            // 已达到最大长度，不接受任何输入
            return ""
        } else if (keep < sourceLen) {
            // 最后输入的字符串，截取一部分进行输入
            val charSet = Charset.forName("GB18030")
            var index = start//截取的字符串索引
            var count = 0
            val stringResult = StringBuilder()
            // Appends whole characters while the running byte count stays within keep; with keep 3
            // and input "中文", only 中 (2 bytes) is taken, since both need 4.
            while (index < source.length) {
                val single = source[index].toString().toByteArray(charSet)
                count += single.size
                //可输入的字节变少了
                if (count <= keep) {
                    stringResult.append(source[index])
                } else {
                    break
                }
                index++
            }
            return stringResult.toString()
        }
        // Returning null tells InputFilter to accept the source unchanged.
        return null
    }
}
