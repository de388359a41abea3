/*
 * Shows a list of logcat events filtered by event type, with a filter view above a display view,
 * both inflated from one layout in init. setEvents and filterLogType each store their input and
 * then call refreshView, which passes the matching subset to the display view. Because both paths
 * end in refreshView, events and filters can arrive in either order.
 */
package com.lm.components.lynx.view.logviewer

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.bytedance.heycan.R
import com.lm.components.lynx.debug.events.EventType
import com.lm.components.lynx.debug.events.LogcatEvent

class LogViewer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var events: List<LogcatEvent> = listOf()
    private var filters: List<EventType> = listOf()
    /**
     * Both views are looked up again on every access. The !! throws if the inflated layout lacks
     * the id, so they can only be read after the inflate in init.
     */
    private val logFilterView: LogFilterView get() = findViewById<LogFilterView>(R.id.logFilterView)!!
    private val logRecyclerView: LogDisplayView get() = findViewById<LogDisplayView>(R.id.logRecyclerView)!!

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_log_viewer, this, true)
        // The listener is set before the pre-check below, so any change callback that the filter
        // view raises during setTypesChecked already reaches filterLogType.
        logFilterView.onFilterChange = this::filterLogType
        logFilterView.setTypesChecked(true, EventType.JSB, EventType.JSB_CALLBACK)
    }

    fun setEvents(eventList: List<LogcatEvent>) {
        this.events = eventList
        refreshView()
    }

    fun filterLogType(filters: List<EventType>) {
        this.filters = filters
        refreshView()
    }

    // An empty filter list shows every event.
    private fun refreshView() {
        logRecyclerView.setEvents(if (filters.isEmpty()) events else events.filter { filters.contains(it.type) })
    }
}
