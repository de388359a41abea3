/*
 * Bundles an export's file path, edited flag and nullable layer, crop and trimming settings.
 */
package com.bytedance.heycan.editor.export

data class ExportParam(
    val isEdited: Boolean,
    val filePath: String,
    val layerParam: LayerParam?,
    val cropFrameParam: CropFrameParam?,
    val trimmingParam: TrimmingParam?
)
