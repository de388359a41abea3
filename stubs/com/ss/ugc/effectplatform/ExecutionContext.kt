// Stands in for the effect SDK's execution context: its config (network client), task runner,
// download pipeline (de-duplicated through TaskDispatcher) and the store of downloaded files.
package com.ss.ugc.effectplatform

import com.ss.ugc.effectplatform.network.http.INetworkClient
import com.ss.ugc.effectplatform.task.TaskManager
import com.ss.ugc.effectplatform.task.pipeline.DownloadTask2
import com.ss.ugc.effectplatform.task.pipeline.TaskDispatcher
import java.io.File

class ExecutionContext(networkClient: INetworkClient) {
    class Config(val networkClient: INetworkClient)

    class Pipeline {
        fun offer(task: DownloadTask2, taskManager: TaskManager) = TaskDispatcher.enqueue(task, taskManager)
    }

    class Store {
        fun find3rdDownload(path: String): Boolean = File(path).exists()
    }

    private val config = Config(networkClient)
    val requestManager = TaskManager()
    val pipeline = Pipeline()
    val store = Store()

    fun getConfig(): Config = config
}
