/*
 * Shows a JSONObject or JSONArray as a flat scrolling list with one row per JsonNode. setJSONData
 * wraps the root in a level-0 item, and expandNode flattens it recursively: an expanded container
 * item is followed by its children and then a closing bracket node at the item's own level, while
 * a collapsed one adds only its item. On bind, each row's text is built by running the formatters
 * in list order, and the row is indented by level times indentWidth. A tap calls toggleNode, which
 * splices the flat list in place; a long press copies valueText.
 */
package com.lm.components.lynx.view.json

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.heycan.R
import com.lm.components.lynx.LynxRuntimeInitializer
import org.json.JSONArray
import org.json.JSONObject

class JsonViewer(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * Sets how deep containers start out expanded: a child at childLevel opens when level >
     * childLevel. With the default 1, the root (0) is open and its direct child containers (1) are
     * closed; 0 closes even the root.
     */
    var level: Int = 1
        set(value) {
            // A negative value becomes Int.MAX_VALUE, so every level opens; the setter does not
            // rebuild nodes, so a change only shows after the next setJSONData.
            field = if (value < 0) Int.MAX_VALUE else value
        }
    /**
     * Applied to each row on bind; a direct assignment has no effect until a rebind, unlike
     * setMaxLinesOfItem.
     */
    var maxLines: Int = Int.MAX_VALUE
    var itemPaddingHorizontal: Int = 0

    /**
     * Current flattened rows; adapter positions index straight into this list.
     */
    private var nodes: List<JsonNode> = emptyList()

    /**
     * Chain run in list order; init puts JsonSpanFormatter first and the highlighter second, so
     * highlighting marks the already formatted text, and formatters added later run after both.
     */
    val formatters: MutableList<NodeFormatter> = mutableListOf()

    /**
     * Start padding in pixels per nesting level.
     */
    @JvmField
    var indentWidth: Int = 0

    private var keyColor: Int = 0
    private var valueColor: Int = 0
    private var highlightColor: Int = 0
    var textSize: Int = 0

    /**
     * Kept as a field so setHighlightText can change its keyword while it stays in formatters.
     */
    private val highlighter: KeywordHighlighter

    init {
        itemPaddingHorizontal = context.resources.getDimensionPixelOffset(R.dimen.json_viewer_default_text_padding)

        val ta = context.obtainStyledAttributes(
            attrs,
            intArrayOf(
                R.attr.highlightColor,
                R.attr.jsonTextSize,
                R.attr.keyTextColor,
                R.attr.level,
                R.attr.levelOffset,
                R.attr.valueTextColor
            )
        )

        // The indices passed to ta follow the order of the array above, e.g. 3 is level and 4 is
        // levelOffset; level goes through its setter, so a negative value means unlimited.
        level = ta.getInt(3, 1)
        indentWidth = ta.getDimensionPixelOffset(4, context.resources.getDimensionPixelOffset(R.dimen.json_viewer_default_offset_level))
        keyColor = ta.getColor(2, ContextCompat.getColor(context, R.color.json_viewer_default_key_text_color))
        valueColor = ta.getColor(5, ContextCompat.getColor(context, R.color.json_viewer_default_value_text_color))
        highlightColor = ta.getColor(0, ContextCompat.getColor(context, R.color.json_viewer_default_highlight_color))
        textSize = ta.getDimensionPixelOffset(1, context.resources.getDimensionPixelOffset(R.dimen.json_viewer_default_text_size))
        ta.recycle()

        formatters.add(JsonSpanFormatter(keyColor, valueColor))
        highlighter = KeywordHighlighter(highlightColor)
        formatters.add(highlighter)

        adapter = object : Adapter<JsonViewHolder>() {
            override fun onBindViewHolder(holder: JsonViewHolder, position: Int) {
                val node = getItem(position)
                val textView = holder.jsonText
                // The first formatter starts from empty text, and each later one receives the
                // previous result.
                var text: CharSequence = ""
                formatters.forEach {
                    text = it.format(node, text)
                }
                textView.text = text
                // Start padding grows with depth, e.g. level 2 with indentWidth 20 gives 40 px;
                // top and bottom both use itemPaddingHorizontal.
                textView.setPaddingRelative(
                    node.level * indentWidth,
                    itemPaddingHorizontal,
                    0,
                    itemPaddingHorizontal
                )
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())

                // Captures the bound position; every toggle calls notifyDataSetChanged, so rows
                // are rebound and their positions stay current.
                textView.setOnClickListener { toggleNode(position) }

                textView.maxLines = maxLines
                // Bracket rows, or values whose text is empty, give empty valueText, so the press
                // is not consumed.
                textView.setOnLongClickListener {
                    val value = valueText(node)
                    if (value.isNotEmpty()) {
                        LynxRuntimeInitializer.instance.dependencies.bridge.copyToClipboard(value)
                        LynxRuntimeInitializer.instance.dependencies.bridge.showToast(
                            "已复制",
                            0
                        )
                        true
                    } else {
                        false
                    }
                }
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JsonViewHolder {
                val inflater = LayoutInflater.from(parent.context)
                val root = inflater.inflate(R.layout.layout_json_viewer_view_holder, parent, false)
                return JsonViewHolder(root)
            }

            override fun getItemCount(): Int = nodes.size

            // One view type per node class, though onCreateViewHolder inflates the same layout for
            // all of them.
            override fun getItemViewType(position: Int): Int {
                val node = getItem(position)
                return node.javaClass.hashCode()
            }

            private fun getItem(position: Int): JsonNode = nodes[position]
        }

        layoutManager = LinearLayoutManager(context)
        setVerticalScrollBarEnabled(true)
    }

    /**
     * 设置json对象
     * @param json 当父节点
     */
    fun setJSONData(json: JSONObject?) {
        nodes = if (json == null) {
            emptyList()
        } else {
            // The root gets an empty key, isLast true (and index -1 for arrays), and starts
            // expanded only when level > 0.
            expandNode(JSONObjectItemNode(0, true, "", JSONObjectNode(level > 0, json)))
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * 设置json数组对象
     * @param array 作为父节点
     */
    fun setJSONData(array: JSONArray?) {
        nodes = if (array == null) {
            emptyList()
        } else {
            expandNode(JSONArrayItemNode(0, true, -1, JSONArrayNode(level > 0, array.length(), array)))
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * 设置要高亮的文本
     * @param text 关键字
     */
    fun setHighlightText(text: String) {
        // The new keyword is only read during format, so all rows are rebound.
        highlighter.keyword = text
        adapter?.notifyDataSetChanged()
    }

    fun setMaxLinesOfItem(lines: Int) {
        maxLines = lines
        adapter?.notifyDataSetChanged()
    }

    /** 展开或收缩可展开项 */
    fun toggleNode(index: Int) {
        var node = nodes[index]
        // 只有属性键值对节点，可以收缩和伸展操作
        if (node !is ItemNode) return
        // 修改键值对节点的值为反转expand的值
        val value = node.value
        // Only item rows holding a JSONObjectNode or JSONArrayNode toggle; primitives and brackets
        // are ignored.
        if (value !is ExpandableNode) return
        val flipped = flipExpand(value)
        node = when (node) {
            is JSONObjectItemNode -> node.copy(value = flipped)
            is JSONArrayItemNode -> node.copy(value = flipped)
        }
        // Collapse example: rows [root0, a1, x2, ]1, b1, ]0] with a at index 1; removing it leaves
        // [root0, x2, ]1, b1, ]0], the first level-1 bracket from index 1 is at i=1, clearing
        // subList(1,3) drops x and ]1, and inserting a gives [root0, a1, b1, ]0].
        val list = nodes.toMutableList()
        list.removeAt(index)
        if (!flipped.expand) { // 收缩：删除到同层级括号节点为止的一组子节点，再插入收缩后的键值对
            // Nested containers close with deeper-level brackets, so the first same-level bracket
            // is this container's own closer.
            val i = list.subList(index, list.size).indexOfFirst {
                it is BracketNode && it.level == node.level
            }
            list.subList(index, index + i + 1).clear()
            list.add(index, node)
        } else { // 伸展：用新的子节点列表，替换收缩键值对
            // expandNode returns the item itself followed by fresh children; inner expand states
            // are rebuilt from level, not from earlier toggles.
            list.addAll(index, expandNode(node as ItemNode))
        }
        nodes = list
        adapter?.notifyDataSetChanged()
    }

    /**
     * Returns a copy; nodes are immutable data classes and are replaced, never mutated.
     */
    private fun flipExpand(node: ExpandableNode): ExpandableNode = when (node) {
        is JSONObjectNode -> node.copy(expand = !node.expand)
        is JSONArrayNode -> node.copy(expand = !node.expand)
    }

    /**
     * A primitive value yields just the item; a container yields the item, then its children and a
     * bracket when expanded.
     */
    private fun expandNode(item: ItemNode): List<JsonNode> {
        val node = item.value
        return when (node) {
            is JSONObjectNode -> buildObjectChildren(node, item)
            is JSONArrayNode -> buildArrayChildren(node, item)
            else -> listOf(item)
        }
    }

    /**
     * 构建JSONObject的子节点列表
     * @param node Object节点
     * @param item 键值对节点
     */
    private fun buildObjectChildren(node: JSONObjectNode, item: ItemNode): List<JsonNode> {
        val list = mutableListOf<JsonNode>()
        list += item
        if (node.expand) {
            val childLevel = item.level + 1
            // E.g. level 2, item at 0: children at 1 open (2 > 1); their children at 2 start
            // closed.
            val childExpanded = level > childLevel
            // Keys are collected once so lastIndex is known for isLast; row order follows the
            // JSONObject's key iteration.
            val keys = node.obj.keys().asSequence().toList()
            keys.forEachIndexed { i, key ->
                val last = i == keys.lastIndex
                when (val value = node.obj.opt(key)) {
                    is JSONObject -> JSONObjectItemNode(childLevel, last, key, JSONObjectNode(childExpanded, value))
                    is JSONArray -> JSONObjectItemNode(childLevel, last, key, JSONArrayNode(childExpanded, value.length(), value))
                    else -> JSONObjectItemNode(childLevel, last, key, value)
                }.let { list += expandNode(it) }
            }
            // The bracket copies the parent item's level and isLast, so it indents with the
            // opening row and collapse can find it by level.
            list += JSONObjectBracketNode(item.level, item.isLast)
        }
        return list
    }

    /**
     * 构建JSONArray的子节点列表
     * @param node Array节点
     * @param item 键值对节点
     */
    private fun buildArrayChildren(node: JSONArrayNode, item: ItemNode): List<JsonNode> {
        val list = mutableListOf<JsonNode>()
        list += item
        if (node.expand) {
            val childLevel = item.level + 1
            val childExpanded = level > childLevel
            repeat(node.array.length()) { i ->
                val last = i == node.array.length() - 1
                when (val value = node.array.opt(i)) {
                    is JSONObject -> JSONObjectNode(childExpanded, value)
                    is JSONArray -> JSONArrayNode(childExpanded, value.length(), value)
                    else -> value
                }.let { JSONArrayItemNode(childLevel, last, i, it) }
                    .let { list += expandNode(it) }
            }
            list += JSONArrayBracketNode(item.level, item.isLast)
        }
        return list
    }

    /**
     * Containers serialize their whole JSON; other values use toString, so a null value gives
     * "null" and brackets give empty text.
     */
    fun valueText(node: JsonNode): String {
        if (node !is ItemNode) {
            return ""
        }

        return when (val value = node.value) {
            is JSONObjectNode -> value.obj.toString()
            is JSONArrayNode -> value.array.toString()
            else -> value.toString()
        }
    }
}
