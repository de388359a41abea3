/*
 * Callbacks through which a download reports success, progress or failure.
 */
package com.ss.ugc.effectplatform.task.pipeline

interface TaskListener {
    fun onSuccess()
    fun onProgress(progress: Int, size: Long)
    fun onError(e: Exception)
}
