/*
 * Shared RecyclerView holder type for all upload list rows.
 */
package com.bytedance.heycan.publish.upload.status

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class UploadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
