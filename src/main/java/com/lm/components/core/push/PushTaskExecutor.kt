/*
 * Runs push SDK tasks as GlobalScope coroutines, on the IO dispatcher for IO, network, database
 * and immediate priorities, and on Default for anything else, including null.
 */
package com.lm.components.core.push

import com.lm.components.push.api.PushPriority
import com.lm.components.push.api.PushThreadPool
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PushTaskExecutor : PushThreadPool {
    /**
     * Maps each running Runnable to its Job; every access synchronizes on the map itself.
     */
    val pendingJobs = HashMap<Runnable, Job>()

    override fun execute(r: Runnable?, tag: String?, priority: PushPriority?) {
        if (r == null) return

        // The dispatcher is chosen by priority; the tag is not used
        val dispatcher = when (priority) {
            PushPriority.IO, PushPriority.NETWORK, PushPriority.DATABASE, PushPriority.IMMEDIATE ->
                Dispatchers.IO

            else -> Dispatchers.Default
        }

        // The job starts lazily so that its map entry is stored before the body can run and remove
        // it; with an eager start, a fast task could remove first and leave its entry behind.
        val job = GlobalScope.launch(dispatcher, CoroutineStart.LAZY) {
            r.run()
            synchronized(pendingJobs) { pendingJobs.remove(r) }
        }
        synchronized(pendingJobs) { pendingJobs[r] = job }
        job.start()
    }
}
