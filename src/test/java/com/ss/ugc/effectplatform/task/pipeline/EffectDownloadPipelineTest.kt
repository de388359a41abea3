/*
 * Tests two parts of the download pipeline: TaskDispatcher merging downloads that share a key, and
 * UnzipPipeline extracting a package. HeldDownload tasks fetch nothing. Their start only records
 * the listener it receives and counts the call. The test then drives progress, success and error
 * through those recorded listeners and checks what each enqueued task's own listener heard.
 * Because starts may happen off the test thread, the test polls the counter before asserting.
 */
package com.ss.ugc.effectplatform.task.pipeline

import com.ss.ugc.effectplatform.exception.UnzipException
import com.ss.ugc.effectplatform.task.TaskManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class EffectDownloadPipelineTest {

    @get:Rule
    val tmp = TemporaryFolder()

    // the listener each started download got, by key, and how many downloads started
    private val started = java.util.concurrent.ConcurrentHashMap<String, TaskListener>()
    /**
     * Counts start calls across all tasks, so it can be compared with the number of distinct keys.
     */
    private val starts = java.util.concurrent.atomic.AtomicInteger()
    private val manager = TaskManager()

    /**
     * The listener passed to start, not the one given to the constructor, is kept by key; calling
     * it shows what every waiter on that key hears.
     */
    private inner class HeldDownload(key: String, listener: TaskListener) : DownloadTask2(key, listener) {
        override fun start(listener: TaskListener) {
            started[downloadKey] = listener
            starts.incrementAndGet()
        }
    }

    /**
     * Polls every 10 ms for up to 5 s; it returns on timeout without failing, leaving the next
     * assertion to catch a shortfall.
     */
    private fun awaitStarts(count: Int) {
        val end = System.currentTimeMillis() + 5000
        while (starts.get() < count && System.currentTimeMillis() < end) Thread.sleep(10)
        // The extra pause lets any unexpected further start show up in the count before it is
        // asserted.
        Thread.sleep(50)
    }

    private fun listener(log: MutableList<String>, name: String) = object : TaskListener {
        override fun onSuccess() { log.add("$name ok") }
        override fun onProgress(progress: Int, size: Long) { log.add("$name $progress%") }
        override fun onError(e: Exception) { log.add("$name ${e.message}") }
    }

    @Test
    fun downloadsOfOneEffectRunOnceAndAllWaitersHearTheOutcome() {
        val log = mutableListOf<String>()
        TaskDispatcher.enqueue(HeldDownload("effect-1", listener(log, "a")), manager)
        TaskDispatcher.enqueue(HeldDownload("effect-1", listener(log, "b")), manager)
        TaskDispatcher.enqueue(HeldDownload("effect-2", listener(log, "c")), manager)
        // Two distinct keys, so two starts: the second effect-1 task waits on the first instead of
        // starting.
        awaitStarts(2)
        assertEquals(2, starts.get())

        started["effect-1"]!!.onProgress(50, 1024)
        started["effect-1"]!!.onSuccess()
        started["effect-2"]!!.onError(RuntimeException("md5 mismatch"))
        // Each event reaches a and b in enqueue order, and is already logged when the call
        // returns, since the log is checked without waiting.
        assertEquals(listOf("a 50%", "b 50%", "a ok", "b ok", "c md5 mismatch"), log)

        // once finished, the same effect downloads again
        TaskDispatcher.enqueue(HeldDownload("effect-1", listener(log, "d")), manager)
        // A third start shows the finished key no longer holds new tasks back.
        awaitStarts(3)
        assertEquals(3, starts.get())
    }

    @Test
    fun zipPackagesAreUnpackedAndRemoved() {
        val zip = tmp.newFile("effect.zip")
        ZipOutputStream(zip.outputStream()).use { out ->
            out.putNextEntry(ZipEntry("model/config.json"))
            out.write("{\"version\":1}".toByteArray())
            out.closeEntry()
        }
        val dir = File(tmp.root, "effect")
        // apply returns the target directory's path after writing entries, nested folders
        // included.
        assertEquals(dir.path, UnzipPipeline(dir.path).apply(zip.path))
        assertEquals("{\"version\":1}", File(dir, "model/config.json").readText())
        // The package is deleted after a successful extraction.
        assertFalse(zip.exists())

        val broken = tmp.newFile("broken.zip").apply { writeText("not a zip") }
        val failure = runCatching { UnzipPipeline(File(tmp.root, "other").path).apply(broken.path) }
        assertTrue(failure.exceptionOrNull() is UnzipException)
        // When extraction fails, the input file is kept.
        assertTrue(broken.exists())
    }
}
