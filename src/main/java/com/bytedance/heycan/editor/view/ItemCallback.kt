/*
 * Notifies a listener that a media bounding box was selected.
 */
package com.bytedance.heycan.editor.view

import com.bytedance.heycan.editor.i.MediaBoundingBox

interface ItemCallback {
    fun onSelected(box: MediaBoundingBox)
}
