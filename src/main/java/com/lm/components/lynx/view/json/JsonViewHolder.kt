/*
 * Holds one viewer row; looks up jsonText once and throws if the layout lacks it.
 */
package com.lm.components.lynx.view.json

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.heycan.R

class JsonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val jsonText: TextView = itemView.findViewById<TextView>(R.id.jsonText)!!
}
