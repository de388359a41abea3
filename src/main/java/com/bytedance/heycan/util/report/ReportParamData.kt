/*
 * One stored param value, plus the observer tied to its owner.
 */
package com.bytedance.heycan.util.report

import androidx.lifecycle.LifecycleObserver

data class ReportParamData(val key: String, val value: Any, val autoRelease: Boolean) {
    var observer: LifecycleObserver? = null
}
