/*
 * Holds the edit result for a file, with optional layer and trimming settings.
 */
package com.bytedance.heycan.vcselector.data

data class EditorParam(
        val isEdited: Boolean,
        val filePath: String,
        val layerParam: LayerParam?,
        val trimmingParam: TrimmingParam?
)
