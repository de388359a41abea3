/*
 * Holds a log row's TextView with id logText; creation fails if the layout lacks it.
 */
package com.lm.components.lynx.view.logviewer

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.heycan.R

class EventViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    val textView: TextView = itemView.findViewById<TextView>(R.id.logText)!!
}
