/*
 * A scrolling list of logcat events, each shown as a time, the event type, a bold event name and,
 * when the event has params, a section that can be expanded or collapsed. setEvents replaces the
 * whole list and scrolls to the end. Tapping a row flips its expand state by swapping in a copied
 * item and rebinding without scrolling, and a long press copies the event text through the runtime
 * bridge. Rows are tinted by event type.
 */
package com.lm.components.lynx.view.logviewer

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.heycan.R
import com.lm.components.lynx.LynxRuntimeInitializer
import com.lm.components.lynx.debug.events.EventType
import com.lm.components.lynx.debug.events.LogcatEvent
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LogDisplayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    RecyclerView(context, attrs, defStyleAttr) {

    /**
     * The adapter reads this snapshot, and each update assigns a new list rather than editing it
     * in place.
     */
    private var events: List<LogcatEventItem> = emptyList()

    private val itemBackgroundColorMap by lazy {
        // Each type's ordinal becomes the alpha digit of a black ARGB color, so ordinal 0 gives
        // #00000000 (fully transparent) and ordinal 1 gives #10000000, a faint tint. The map is
        // built on first bind.
        EventType.values().associateWith { Color.parseColor("#${it.ordinal}0000000") }
    }

    init {
        adapter = object : Adapter<EventViewHolder>() {

            private val dateFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.CHINA)

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
                val textView = LayoutInflater.from(parent.context).inflate(
                    R.layout.layout_log_viewer_view_holder,
                    parent,
                    false
                )
                return EventViewHolder(textView)
            }

            override fun getItemViewType(position: Int): Int {
                // Items of the same class share one view type, so holders are reused across them.
                return getItem(position).javaClass.hashCode()
            }

            override fun getItemCount(): Int {
                return events.size
            }

            private fun getItem(position: Int): LogcatEventItem {
                return events[position]
            }

            override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
                val item = getItem(position)
                val event = item.event
                val msg = SpannableStringBuilder()
                msg.append(dateFormat.format(Date(event.time)))

                msg.append(" [${event.type.name}] ")

                val title = SpannableString(event.event)
                title.setSpan(StyleSpan(Typeface.BOLD), 0, title.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                msg.append(title)

                // A null expandState means the event has no params, so no params section is shown.
                when (item.expandState) {
                    true -> msg.append(" \n➖${event.params}")
                    false -> msg.append(" ➕{...}")
                    else -> null
                }
                holder.textView.text = msg
                itemBackgroundColorMap[event.type]?.let {
                    holder.textView.setBackgroundColor(it)
                }
                holder.textView.setOnClickListener {
                    toggleExpanded(position)
                }
                holder.textView.setOnLongClickListener{
                    val content = event.toString()
                    // The long press is consumed only when there was text to copy.
                    if(content.isNotEmpty()){
                        LynxRuntimeInitializer.instance.dependencies.bridge.copyToClipboard(content)
                        LynxRuntimeInitializer.instance.dependencies.bridge.showToast("已复制", 0)
                        true
                    }else{
                        false
                    }
                }
            }
        }
        layoutManager = LinearLayoutManager(context)
        isVerticalScrollBarEnabled = true

    }


    fun setEvents(events: List<LogcatEvent>) {
        val items = events.map {
            // Events without params get a null state, so they can never be toggled; the rest start
            // collapsed.
            LogcatEventItem(it, if (it.params == null) null else false)
        }

        updateEntries(items, true)
    }

    private fun updateEntries(events: List<LogcatEventItem>, scrollToEnd: Boolean) {
        this.events = events
        adapter?.notifyDataSetChanged()

        if (scrollToEnd) {
            // Posting delays the scroll until the data change has been laid out.
            post { scrollToPosition(this.events.lastIndex) }
        }
    }

    /**
     * 切换特定日志内容的展开状态
     */
    private fun toggleExpanded(position: Int) {
        // Rows with a null state, meaning no params, ignore taps.
        val expandState = events[position].expandState ?: return
        updateEntries(
            events.toMutableList()
                .also { it[position] = events[position].copy(expandState = !expandState) },
            false
        )
    }
}
