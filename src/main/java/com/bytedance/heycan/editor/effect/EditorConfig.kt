/*
 * Holds the editor's process-wide hooks into the host app: the Application plus the network,
 * download, media-decoding, dialog, toast and performance callbacks the editor calls instead of
 * reaching the host directly. Setup starts with begin, which stores the Application and returns an
 * EditorConfigBuilder. Each with call on that builder writes one hook straight into this singleton
 * and returns the same builder, so calls chain. reportEvents registers the editor's analytics
 * events with ReportManager and returns Unit, so it can only come last. Most hooks are lateinit,
 * so reading one before it is assigned throws UninitializedPropertyAccessException; toast and
 * server have defaults.
 */
package com.bytedance.heycan.editor.effect

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.Size
import android.widget.Toast
import com.bytedance.heycan.editor.text.DefaultTextTemplate
import com.bytedance.heycan.editor.trimming.thumbnail.FrameExtractor
import com.bytedance.heycan.util.report.ReportManager
import org.json.JSONObject

object EditorConfig {
    /**
     * Set only by begin; no builder method assigns it.
     */
    lateinit var application: Application
    /**
     * The decoded GifFrame list comes back through the callback rather than as a return value.
     */
    lateinit var loadGifFrames: (filePath: String, callback: ((List<GifFrame>) -> Unit)) -> Unit
    /**
     * pointCount asks the host for that many samples from the file at modelPath; the Wave2 list
     * arrives through the callback.
     */
    lateinit var extractWaveAsync: (modelPath: String, pointCount: Int, callback: (List<Wave2>) -> Unit) -> Unit
    /**
     * A factory called with a file path and the cover size to extract at; it returns a
     * FrameExtractor, not frames.
     */
    lateinit var videoFrameExtractor: (filePath: String, coverSize: Size) -> FrameExtractor
    lateinit var device: DeviceInfo
    /**
     * Returns the DownloadResponse directly, so the call finishes only once the response is ready;
     * doPostSync below works the same way but also sends a JSONObject of params.
     */
    lateinit var doGetSync: (url: String, useCache: Boolean, extraInfo: Map<String, String>) -> DownloadResponse
    lateinit var doPostSync: (url: String, params: JSONObject, useCache: Boolean, extraInfo: Map<String, String>) -> DownloadResponse
    /**
     * Returns nothing, so completion and progress reach the caller only through the
     * DownloadProgressListener; verifyKey and headers may be null. It is assigned by
     * withEditorDownloader.
     */
    lateinit var doDownload: (url: String, downloadDir: String, name: String, verifyKey: String?, unzip: Boolean, headers: Map<String, String>?, progressListener: DownloadProgressListener) -> Unit
    /**
     * One of the few hooks with a default: a short Android Toast, so a host that never calls
     * withToast still shows messages.
     */
    var toast: (Context, String) -> Unit = { context, text ->
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
    /**
     * The button labels are string resource ids, while title and message are plain text and
     * message may be null; the first listener is for OK and the second for cancel.
     */
    lateinit var showConfirmDialog: (
        activity: Activity,
        title: String,
        message: String?,
        okBtnTextResId: Int,
        cancelBtnTextResId: Int,
        onOkClickListener: (() -> Unit),
        onCancelClickListener: (() -> Unit)
    ) -> Unit
    lateinit var fpsTracker: PerfTracker

    /** Hosts of the effect and artist APIs; a test or a local run points them at its server. */
    var effectHost = "https://assets.example"
    var artistHost = "https://resources.example"

    /** The host app's server setting, read when the effect list is set up; empty keeps the hosts above. */
    var server: () -> String = { "" }

    /**
     * Must run before any hook that needs application is used, since this is the only place it is
     * set. Each call makes a new builder, but every builder writes the same singleton fields, so a
     * later chain overwrites hooks set by an earlier one.
     */
    fun begin(application: Application): EditorConfigBuilder {
        this.application = application
        return EditorConfigBuilder()
    }

    /**
     * Keeps no state of its own: each with method assigns into EditorConfig and returns this via
     * apply. For example, begin(app).withDevice(d).withToast(t) leaves device and toast set on the
     * singleton.
     */
    class EditorConfigBuilder {

        fun withLoadGifFrames(registerLoadGifFrames: (filePath: String, callback: ((List<GifFrame>) -> Unit)) -> Unit) =
            apply {
                // The parameter name differs from the field, so the bare name resolves to
                // EditorConfig.loadGifFrames; the other methods qualify the field because their
                // parameter has the same name.
                loadGifFrames = registerLoadGifFrames
            }

        fun withExtractWaveAsync(extractWaveAsync: (modelPath: String, pointCount: Int, callback: (List<Wave2>) -> Unit) -> Unit) =
            apply {
                EditorConfig.extractWaveAsync = extractWaveAsync
            }

        fun withDevice(device: DeviceInfo) = apply {
            EditorConfig.device = device
        }

        fun withToast(toast: (Context, String) -> Unit) = apply {
            EditorConfig.toast = toast
        }

        fun withVideoFrameExtractor(videoFrameExtractor: (filePath: String, coverSize: Size) -> FrameExtractor) =
            apply {
                EditorConfig.videoFrameExtractor = videoFrameExtractor
            }

        fun withShowConfirmDialog(showConfirmDialog: (
            activity: Activity,
            title: String,
            message: String?,
            okBtnTextResId: Int,
            cancelBtnTextResId: Int,
            onOkClickListener: (() -> Unit),
            onCancelClickListener: (() -> Unit)
        ) -> Unit) = apply {
            EditorConfig.showConfirmDialog = showConfirmDialog
        }

        fun withFpsTracker(fpsTracker: PerfTracker) = apply {
            EditorConfig.fpsTracker = fpsTracker
        }

        fun withDoPostSync(doPostSync: (url: String, params: JSONObject, useCache: Boolean, extraInfo: Map<String, String>) -> DownloadResponse) =
            apply {
                EditorConfig.doPostSync = doPostSync
            }

        fun withDoGetSync(doGetSync: (url: String, useCache: Boolean, extraInfo: Map<String, String>) -> DownloadResponse) =
            apply {
                EditorConfig.doGetSync = doGetSync
            }

        /**
         * The function is stored, not called, so the server value is read afresh each time server
         * is invoked.
         */
        fun withServer(server: () -> String) = apply {
            EditorConfig.server = server
        }

        /**
         * The parameter named fileMd5 sits in the same position as doDownload's verifyKey, so that
         * is the value it supplies.
         */
        fun withEditorDownloader(editorDownloader: (url: String, downloadDir: String, name: String, fileMd5: String?, unzip: Boolean, headers: Map<String, String>?, progressListener: DownloadProgressListener) -> Unit) =
            apply {
                EditorConfig.doDownload = editorDownloader
            }


        /**
         * Registers each event key together with its attribute names through ReportManager. It
         * returns Unit rather than the builder, so nothing can chain after it, and calling it
         * again repeats every registration.
         */
        fun reportEvents() {
            ReportManager.registerEvent(
                key = "edit_page_show",
                attributes = arrayOf(
                    "from_page",
                    "material_type",
                    "category",
                    "material_duration",
                    "material_format",
                    "material_size",
                    "resolution",
                    "resolution_width",
                    "resolution_height"
                )
            )
            ReportManager.registerEvent(
                key = "return_button_click",
                attributes = arrayOf(
                    "current_page",
                    "enter_page",
                    "material_type",
                    "category",
                    "material_duration",
                    "material_format",
                    "material_size",
                    "resolution",
                    "resolution_width",
                    "resolution_height"
                )
            )
            ReportManager.registerEvent(
                key = "edit_finish_button_click",
                attributes = arrayOf(
                    "from_page",
                    "material_type",
                    "category",
                    "is_time_tailor",
                    "is_rotated",
                    "display_size_edit",
                    "material_format",
                    "material_size",
                    "resolution_width",
                    "resolution_height",
                    "edit_duration",
                    "is_text",
                    "text_input_list",
                    "text_effect_id_list",
                    "text_effect_name_list",
                    "is_text_rotated"
                )
            )
            ReportManager.registerEvent(
                key = "edit_play_click",
                attributes = arrayOf(
                    "material_type",
                    "category",
                    "action",
                    "from_page"
                )
            )

            ReportManager.registerEvent(
                key = "edit_tools_click",
                attributes = arrayOf(
                    "edit_tool",
                    "material_type",
                    "type",
                    "category"
                )
            )

            ReportManager.registerEvent(
                key = "time_tailor_click",
                attributes = arrayOf(
                    "material_type",
                    "category",
                    "function"
                )
            )
            ReportManager.registerEvent(
                key = "display_editor_click",
                attributes = arrayOf(
                    "material_type",
                    "category",
                    "function",
                    "action"
                )
            )

            ReportManager.registerEvent(
                key = "error_toast_popup",
                attributes = arrayOf(
                    "current_page",
                    "error_type",
                    "edit_tool",
                    "material_type",
                    "category"
                )
            )

            ReportManager.registerEvent(
                key = "text_editor_text_input",
                attributes = arrayOf(
                    "text_input",
                    "function",
                    "type"
                )
            )
            ReportManager.registerEvent(
                key = "text_editor_text_effect_select",
                attributes = arrayOf(
                    "text_input",
                    "text_effect_id",
                    "text_effect_name",
                    "action"
                )
            )

            ReportManager.registerEvent(
                key = "text_editor_click",
                attributes = arrayOf(
                    "material_type",
                    "category",
                    "function",
                    "type"
                )
            )
            ReportManager.registerEvent(
                key = "text_editor_text_effect_select",
                attributes = arrayOf(
                    "text_input",
                    "text_effect_id",
                    "text_effect_name",
                    "action"
                )
            )

            ReportManager.registerEvent(
                key = "tech_edit_frame_extract_cos",
                attributes = arrayOf(
                    "first_cost",
                    "total_cost",
                    "avg_cost",
                    "frame_num"
                )
            )
            // This event and tech_edit_export_cost below take the same six attributes.
            ReportManager.registerEvent(
                key = "tech_edit_render_cost",
                attributes = arrayOf(
                    "category",
                    "cost_time",
                    "pixel",
                    "material_size",
                    "material_duration",
                    "clip_count"
                )
            )
            ReportManager.registerEvent(
                key = "tech_edit_export_cost",
                attributes = arrayOf(
                    "category",
                    "cost_time",
                    "pixel",
                    "material_size",
                    "material_duration",
                    "clip_count"
                )
            )

            ReportManager.registerEvent(
                key = "tech_fetch_text_template_cost",
                attributes = arrayOf(
                    "cost_time",
                    "effect_id",
                    "effect_name",
                    "fetch_state"
                )
            )
            ReportManager.registerEvent(
                key = "tech_fetch_text_template_list_cost",
                attributes = arrayOf(
                    "cost_time",
                    "fetch_count",
                    "fetch_state"
                )
            )
            ReportManager.registerEvent(
                key = "tech_add_text_template_cost",
                attributes = arrayOf(
                    "cost_time",
                    "effect_id",
                    "effect_name"
                )
            )
            ReportManager.registerEvent(
                key = "tech_switch_text_template_cost",
                attributes = arrayOf(
                    "cost_time",
                    "effect_id",
                    "effect_name"
                )
            )
        }
    }

    /**
     * Defined on EditorConfig itself, not on the builder, so it needs no builder and simply
     * delegates to DefaultTextTemplate.initData.
     */
    fun resetTextEditor() {
        DefaultTextTemplate.initData()
    }
}
