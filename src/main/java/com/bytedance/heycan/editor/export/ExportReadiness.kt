/*
 * Contract for any object that reports readiness as a plain Boolean.
 */
package com.bytedance.heycan.editor.export

interface ExportReadiness {
    fun isReady(): Boolean
}
