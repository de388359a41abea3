/*
 * Simulates uploads without a network. Each file path gets its own thread that reports progress 1
 * to 100 in steps of about 30 ms and then success, or failure at a random step when
 * simulateFailures is true. Threads are kept in tasks by path. startUpload resumes an existing
 * thread or starts a new one, while pauseUpload and cancelUpload set flags that the thread polls.
 * Listener calls go through PublishConfig.immediateRunner.
 */
package com.bytedance.heycan.publish.upload2

import com.bytedance.heycan.publish.api.PublishConfig
import com.bytedance.heycan.publish.log.AppLogger
import org.json.JSONObject
import java.util.Random

class MockUploader @JvmOverloads constructor(private val simulateFailures: Boolean = true) :
    UploadController {

    companion object

    class UploadThread(
        private val uploader: MockUploader,
        private val path: String,
        var listener: UploadListener
    ) : Thread() {
        /**
         * These flags are volatile so that writes made on the caller's thread are seen by the
         * loop.
         */
        @Volatile
        var cancelled = false
        @Volatile
        var paused = false

        override fun run() {
            super.run()
            // nextInt(200) gives 0 to 199, and only values 1 to 100 match a step, so about half
            // the runs fail. For example, 37 fails right after progress 37 is reported.
            val errorPlace = Random().nextInt(200)
            for (i in 1..100) {
                if (cancelled) break
                // While paused, the thread waits in 30 ms steps; cancelling also ends the wait.
                while (paused && !cancelled) {
                    sleep(30)
                }
                if (cancelled) break
                PublishConfig.immediateRunner {
                    listener.onProgress(i)
                }
                sleep(30)
                if (uploader.simulateFailures && i == errorPlace) {
                    PublishConfig.immediateRunner {
                        uploader.tasks.remove(path)
                        listener.onStateChanged(UploadListener.UploadState.STATE_FAILED, JSONObject())
                    }
                    return
                }
            }
            // A cancelled thread ends here without reporting success or failure.
            if (cancelled) return

            PublishConfig.immediateRunner {
                uploader.tasks.remove(path)
                listener.onStateChanged(UploadListener.UploadState.STATE_SUCCESS, JSONObject())
            }
        }
    }

    private val tasks = HashMap<String, UploadThread>()

    override fun startUpload(filePath: String, listener: UploadListener) {
        val cached = tasks[filePath]
        // A known path resumes its paused thread and rebinds it to the new listener, so progress
        // continues instead of restarting at 1.
        if (cached != null) {
            cached.paused = false
            tasks[filePath]?.listener = listener
            tasks[filePath]?.listener?.onStateChanged(UploadListener.UploadState.STATE_UPLOADING, JSONObject())
        } else {
            listener.onStateChanged(UploadListener.UploadState.STATE_UPLOADING, JSONObject())
            val thread = UploadThread(this, filePath, listener)
            thread.start()
            tasks[filePath] = thread
        }
    }


    override fun cancelUpload(filePath: String) {
        tasks[filePath]?.cancelled = true
        tasks.remove(filePath)
    }

    override fun pauseUpload(filePath: String) {
        AppLogger.log("MockPublishUploader", "pause: $filePath")
        tasks[filePath]?.paused = true
    }
}
