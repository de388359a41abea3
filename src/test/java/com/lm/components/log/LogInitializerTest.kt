/*
 * Checks that LogInitializer.init points Logger2 at the configured directory and reports exactly
 * one wsp_core_init_step event with step sdk_alog_init. After an info line, an error line and a
 * flush, getLogFiles over the window from 0 to one second past now must return one file. That file
 * must hold both lines in their I/tag and E/tag form.
 */
package com.lm.components.log

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LogInitializerTest {

    @Test
    fun initWritesLogLinesToFilesAndReportsTheStep() {
        val context = RuntimeEnvironment.getApplication()
        val dir = File(context.filesDir, "logs")
        val events = mutableListOf<Pair<String, Map<String, String>>>()
        val config = LogConfig.LogConfigBuilder().setLogDir(dir.absolutePath).build()

        LogInitializer.init(context, false, config, object : EventReporter {
            override fun report(eventName: String, params: Map<String, String>?) {
                events += eventName to params!!
            }
        })
        Logger2.info("LogTest", "first line")
        Logger2.error("LogTest", "second line")
        // Flushes before reading, so buffered lines are on disk when the file is opened.
        Logger2.flush()

        assertEquals(listOf("wsp_core_init_step" to mapOf("step" to "sdk_alog_init")), events)
        val files = Logger2.getLogFiles(0, System.currentTimeMillis() + 1000)
        assertEquals(1, files.size)
        val text = File(files[0]).readText()
        assertTrue(text.contains("I/LogTest: first line"))
        assertTrue(text.contains("E/LogTest: second line"))
    }
}
