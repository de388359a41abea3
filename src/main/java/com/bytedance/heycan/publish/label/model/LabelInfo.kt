/*
 * Holds one label's text with its selected state, plus hidden and new flags that callers set after
 * construction.
 */
package com.bytedance.heycan.publish.label.model

class LabelInfo(
    val value: String,
    var isSelected: Boolean
) {

    var isHidden: Boolean = false

    var isNew: Boolean = false

    /**
     * Equality and hash use only value and isSelected, so two labels that differ only in isHidden
     * or isNew compare equal and hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LabelInfo) return false

        if (value != other.value) return false
        if (isSelected != other.isSelected) return false

        return true
    }

    override fun hashCode(): Int {
        var result = value.hashCode()
        result = 31 * result + (if (isSelected) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "LabelInfo(value=$value, isSelectd=$isSelected)"
    }

}
