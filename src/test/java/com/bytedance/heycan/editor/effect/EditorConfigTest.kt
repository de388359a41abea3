/*
 * Checks that the EditorConfig builder chain stores the application, the toast hook and the
 * synchronous GET hook, so that later EditorConfig.toast and doGetSync calls run through the
 * test's lambdas. After reportEvents and CoverSelectConfig.reportCost, ReportManager is expected
 * to hand each event to the reporter the host installed. Page-level params put earlier should
 * appear on a plain event, and data values should arrive as strings.
 */
package com.bytedance.heycan.editor.effect

import android.os.Looper
import com.bytedance.heycan.util.report.ReportManager
import com.bytedance.heycan.vcselector.config.CoverSelectConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EditorConfigTest {

    @Test
    fun theStartCallsStoreTheHooksAndRegisterTheReportEvents() {
        val app = RuntimeEnvironment.getApplication()
        val toasts = ArrayList<String>()
        val fetched = ArrayList<String>()
        // Each with-call installs one hook and returns the builder, so the whole chain configures
        // a single EditorConfig before reportEvents is called.
        EditorConfig.begin(app)
            .withToast { _, text -> toasts.add(text) }
            .withDoGetSync { url, _, _ -> fetched.add(url); DownloadResponse(200, "[]".byteInputStream(), 2) }
            .reportEvents()
        CoverSelectConfig.init(app).reportCost()

        assertSame(app, EditorConfig.application)
        EditorConfig.toast(app, "saved")
        assertEquals(listOf("saved"), toasts)
        // The path given to doGetSync reaches the hook unchanged, and the hook's DownloadResponse
        // is turned into a net response carrying status 200 and a two-byte body.
        val response = EditorConfig.doGetSync("/effect/api/list", false, emptyMap()).toNetResponse()
        assertEquals(200, response.statusCode)
        assertEquals("[]", response.body.reader().readText())
        assertEquals(listOf("/effect/api/list"), fetched)

        val reported = ArrayList<Pair<String, Map<String, String>>>()
        // The params are copied into a HashMap, so the assertions see them as they were at
        // delivery even if the map passed in is changed later.
        ReportManager.setReporter { event, params -> reported.add(event to HashMap(params)) }
        ReportManager.putParam("from_page", "publish")
        ReportManager.putParam("material_type", "video")
        ReportManager.reportEvent("edit_page_show", null)
        ReportManager.reportEventWithData("tech_cover_select_cost", mapOf("cost_time" to 12, "pixel" to 2048), null)
        // Reports are read only after the main looper is drained, since they may be delivered
        // through it.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("edit_page_show", reported[0].first)
        assertEquals("publish", reported[0].second["from_page"])
        assertEquals("video", reported[0].second["material_type"])
        // The ints 12 and 2048 arrive as "12" and "2048", and the exact-map match means from_page
        // and material_type were not added to this data event.
        assertEquals(mapOf("cost_time" to "12", "pixel" to "2048"), reported[1].second)
    }
}
