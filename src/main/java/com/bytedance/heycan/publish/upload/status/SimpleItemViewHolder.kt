package com.bytedance.heycan.publish.upload.status

import android.view.View
import androidx.lifecycle.LiveData

/**
 * Description: 素材列表中不支持勾选的item
 *
 */
class SimpleItemViewHolder(parent: View, itemView: View, expanded: LiveData<Boolean>) :
    PublishItemViewHolder(parent, itemView, expanded, null, null, null, null)
