/*
 * Connects the publish module to the rest of the app. init stores the Application and fills a
 * PublishConfig builder with a logger, network client, exporter, uploader and account provider. It
 * also passes in routers, dialogs, toasts and developer flags, then registers publish analytics
 * events with ReportManager. Most collaborators are small private objects whose single method is
 * handed over as a function reference, so the publish module reaches pickers, editors, home, web
 * pages and dialogs only through these adapters. The account provider keeps the latest
 * runAfterLogin callback in the shared accountListener field.
 */
package com.bytedance.heycan.init.biz.publish

import android.app.Activity
import android.app.Application
import android.content.Context
import com.bytedance.heycan.R
import com.bytedance.heycan.delegate.AccountDelegate
import com.bytedance.heycan.delegate.ScenePerfTracker
import com.bytedance.heycan.delegate.ToastUtils
import com.bytedance.heycan.developer.config.DevConfig
import com.bytedance.heycan.editor.effect.EditorRoute
import com.bytedance.heycan.homepage.api.builder.HomeIntent
import com.bytedance.heycan.init.biz.upload.publish.PublishUploadManager
import com.bytedance.heycan.init.sdk.core.SettingsManager
import com.bytedance.heycan.mediaselector.config.MediaType
import com.bytedance.heycan.mediaselector.intent.AudioSelectorBuilder
import com.bytedance.heycan.mediaselector.intent.MediaSelectorBuilder
import com.bytedance.heycan.publish.api.Account
import com.bytedance.heycan.publish.api.FpsTracker
import com.bytedance.heycan.publish.api.PublishConfig
import com.bytedance.heycan.ui.base.IntentLauncher
import com.bytedance.heycan.util.media.MimeTypes
import com.bytedance.heycan.util.report.ReportManager
import com.bytedance.heycan.vcselector.config.CoverSelectIntentBuilder
import com.bytedance.heycan.webview.api.WebViewIntent
import com.bytedance.heycan.widget.dialog.BottomConfirmDialog
import com.bytedance.heycan.widget.dialog.ConfirmDialog
import com.bytedance.sdk.account.api.a_2
import com.bytedance.sdk.account.api.b_2
import org.json.JSONObject

/**
 * 发布业务初始化
 */
object PublishInitializer {
    // 最近一次注册的账号监听
    private var accountListener: b_2? = null
    /**
     * Set by init and read by openPublishPicker for the tips string when type is 0. Calling that
     * path before init throws, because the lateinit field is still unset.
     */
    private lateinit var application: Application
    /**
     * Each with-call hands one adapter to the builder and initialize() ends the chain. The two
     * event registrations run only after initialize returns.
     */
    fun init(application: Application) {
        PublishInitializer.application = application
        PublishConfig.createBuilder(application)
            .withLogger(PublishLogger())
            .withNetwork(PublishRequestClient())
            .withMediaRouter(MediaSelectorLauncher::launch)
            .withVideoCoverRouter(CoverPickerLauncher::openCoverSelector)
            .withMediaEditorRouter(EditorLauncher::openEditor)
            .withAudioEditorRouter(SimpleEditorLauncher::openSimpleEditor)
            .withHomePageRouter(HomeOpener::openHome)
            .withWebViewRouter(WebViewOpener::openWebView)
            .withExporter(PublishExporterFactory())
            .withUploader(PublishUploadManager())
            .withToast(ToastShower::showToast)
            .enable()
            .withNotifyProfileUpdateMaterial(LynxEventSender::sendLynxEvent)
            .withAccount(PublishAccountProvider())
            .withShowConfirmDialog(ConfirmDialogShower::showConfirmDialog)
            .withShowBottomConfirmDialog(CancelableDialogShower::showCancelableDialog)
            .withUseTestPrefixInTitle(DeveloperModeProvider::useTestPrefixInTitle)
            .withShowEditorFps(DeveloperToolProvider::showEditorFps)
            .withGetConfig(JsonConfigReader::readJson)
            .withFpsTracker(PublishSceneListener())
            .initialize()
        reportPublishEvents()
        reportPublishTaskCost()
    }

    /**
     * Builds an audio selector intent whose selected paths are preset to disablePathList and whose
     * result uses the "paths" key. If context is not an Activity, the safe cast yields null and
     * nothing is launched.
     */
    fun openAudioPicker(context: Context, disablePathList: ArrayList<String>, requestCode: Int) {
        val intent = AudioSelectorBuilder
            .create(context)
            .setPathsKey("paths")
            .setSelectedPaths(disablePathList)
            .build()
        (context as? Activity)?.startActivityForResult(intent, requestCode)
    }

    /**
     * Type 0 allows images, videos and GIFs and shows the video-to-GIF tip only on the video tab.
     * Any other type allows video alone, with an empty tip and no tip tabs. Both duration limits
     * are set to Int.MAX_VALUE. As in openAudioPicker, nothing starts when context is not an
     * Activity.
     */
    fun openPublishPicker(context: Context, disablePathList: ArrayList<String>, requestCode: Int, type: Int) {
        // The max count is 20 minus the paths already chosen. For example, 3 chosen paths give 17,
        // and 20 chosen paths give 0. The value is passed to the builder without clamping.
        val intent = MediaSelectorBuilder
            .create(context)
            .setMediaTypes(if (type == 0) arrayOf(MediaType.IMAGE, MediaType.VIDEO, MediaType.GIF) else arrayOf(MediaType.VIDEO))
            .setPathsKey("paths")
            .setDisableList(disablePathList)
            .setMaxCount(20 - disablePathList.size)      // 从发布页到媒体选择页的已选数量，累计不能超过20个
            .setVideoDurationLimit(Int.MAX_VALUE)
            .setGifDurationLimit(Int.MAX_VALUE)
            .enableMulti()
            .setTips(if (type == 0) application.resources.getString(R.string.sticker_video_to_gif_tips) else "")
            .setTipsShowTabs(if (type == 0) arrayOf(MediaType.VIDEO) else emptyArray())
            .build()
        (context as? Activity)?.startActivityForResult(intent, requestCode)
    }

    /**
     * 媒体选择 Router
     */
    private object MediaSelectorLauncher {
        /**
         * Type 2 routes to the audio picker. Every other value goes to openPublishPicker, where
         * anything other than 0 means video only.
         */
        fun launch(context: Context, disablePathList: ArrayList<String>, requestCode: Int, type: Int) {
            if (2 == type) {
                openAudioPicker(context, disablePathList, requestCode)
            } else {
                // 其他直接走发布流
                openPublishPicker(context, disablePathList, requestCode, type)
            }
        }
    }

    /**
     * 封面编辑 Router
     */
    private object CoverPickerLauncher {
        /**
         * Launches the cover selector for videoPath, starting at coverPosition and carrying
         * editorParam. The chosen path and position come back through callback once the launched
         * screen returns a result.
         */
        fun openCoverSelector(launcher: IntentLauncher, videoPath: String, coverPosition: Int,
                              editorParam : String, callback: (videoPath: String, coverPosition: Int) -> Unit) {
            val intent = CoverSelectIntentBuilder(launcher.context)
                .setVideoPath(videoPath)
                .setCoverPosition(coverPosition)
                .setEditorParam(editorParam)
                .intent
            // With no result data the callback receives ("", 0). If data exists but lacks an
            // extra, the path is "" or the position defaults to 0.
            launcher.launch(intent) { result ->
                result.data?.run {
                    callback(getStringExtra("videoPath") ?: "",
                        getIntExtra("coverPosition", 0))
                } ?: callback("", 0)
            }
        }
    }

    /**
     * 编辑页 Router
     */
    private object EditorLauncher {
        /**
         * Picks a maximum duration in milliseconds from type, then starts the editor for a result.
         * Type 0 with a video or GIF path gives 5000, and type 0 with any other file gives 0. Type
         * 1 gives 300000, type 2 gives 60000, and any other type gives 0.
         */
        fun openEditor(
            activity: Activity,
            type: Int,
            filePath: String,
            thumbPath: String,
            resultKey: String,
            originEditParam: String,
            requestCode: Int
        ) {
            // 按编辑类型限制最大时长
            val maxDuration: Int
            when (type) {
                0 -> {
                    maxDuration = if (MimeTypes.isVideo(filePath) || MimeTypes.isGif(filePath)) 5 * 1000
                    else 0
                }
                1 -> {
                    maxDuration = 5 * 60 * 1000
                }
                2 -> {
                    maxDuration = 60 * 1000
                }
                else -> {
                    maxDuration = 0
                }
            }
            // type is also passed on as the publish type, so the editor receives both the raw type
            // and the limit derived from it.
            activity.startActivityForResult(
                EditorRoute.EditorBuilder(activity)
                    .setFilePath(filePath)
                    .setThumbPath(thumbPath)
                    .setResultKey(resultKey)
                    .setImportParam(originEditParam)
                    .setPublishType(type)
                    .setMaxDuration(maxDuration)
                    .buildMediaIntent(), requestCode)
        }
    }

    /**
     * Audio counterpart of EditorLauncher. It sets no thumbnail, publish type or duration limit,
     * and builds its intent with buildAudioIntent instead of buildMediaIntent.
     */
    private object SimpleEditorLauncher {
        fun openSimpleEditor(activity: Activity, filePath: String, resultKey: String,
                             originEditParam: String, requestCode: Int) {
            activity.startActivityForResult(EditorRoute.EditorBuilder(activity)
                .setFilePath(filePath)
                .setResultKey(resultKey)
                .setImportParam(originEditParam)
                .buildAudioIntent(), requestCode)
        }
    }

    /**
     * Runs inside ReportManager.apply, so every registerEvent call goes to ReportManager. Each
     * call names an event and then lists the parameter names that event carries.
     */
    private fun reportPublishEvents() {
        ReportManager.apply {
            registerEvent("publish_button_click", "material_type", "material_cnt", "material_format",
                "video_cnt", "gif_cnt", "photo_cnt", "live_photo_cnt", "audio_cnt",
                "material_duration" , "material_size", "resolution_width", "resolution_height")
            registerEvent("play_pause_button_click", "action_type", "material_duration")
            registerEvent("timeline_slide", "current_page", "material_duration")

            registerEvent("hashtag_entrance_click", "material_type")
            registerEvent("hashtag_show", "hashtag_name", "rank", "position", "material_type")
            registerEvent("hashtag_click", "hashtag_name", "rank", "position", "material_type")
            registerEvent("new_hashtag_create", "char_type", "action_source",
                "material_type", "hashtag_name", "status", "error_code")
            registerEvent("hashtag_finish_button_click", "material_type", "hashtag_cnt")
            registerEvent("original_mark_click", "material_type", "type", "current_page")
            registerEvent("original_info_popup", "material_type", "current_page", "action", "enter_from")
            registerEvent("cover_setting_click", "material_type")
            registerEvent("reset_button_click", "material_type")
            registerEvent("confirm_button_click", "material_type")
            registerEvent("artist_agreement_check_click", "material_type")
            registerEvent("artist_agreement_deselect_click", "material_type")
            registerEvent("artist_agreement_click", "material_type")
            registerEvent("artist_agreement_popup", "material_type", "action")
            registerEvent("material_page_delete",  "material_type", "material_format",
                "material_duration", "material_size", "material_type",  "resolution_width", "resolution_height")
            registerEvent("material_page_add", "material_type")
            registerEvent("material_publish_status", "status", "material_id", "material_type", "material_size", "resolution_width", "resolution_height", "material_duration",
                "title_length", "hashtag_cnt", "hashtag_list", "is_original", "error_type", "edit_duration", "is_time_tailor", "is_rotated", "display_size_edit",
                "is_text", "text_input_list", "text_effect_id_list", "text_effect_name_list", "is_text_rotated")
            registerEvent("retry_button_click", "material_type", "material_cnt", "button_type")
            registerEvent("pause_button_click", "material_type", "material_cnt", "button_type")
            registerEvent("continue_button_click", "material_type", "material_cnt", "button_type")
            registerEvent("publish_page_category_click", "from_category", "current_category")
            // One parameter here is given as an AliasedName pairing material_type with category
            // instead of a plain string.
            registerEvent("publish_list_button_click", "action_type", "list_type", "list_material_cnt", ReportManager.AliasedName("material_type", "category"))
            registerEvent("delete_publish_material_click", "material_cnt", "action_type")
            registerEvent("delete_publish_material_finish", "material_type", "action_type", "publish_status", "status")
            registerEvent("manage_publish_material_click")
            registerEvent("delete_publish_material_confirm", "material_cnt", "action_type")
            registerEvent("material_page_add", "material_type", "action")
            registerEvent("edit_button_click", "current_page", "material_type", "category")
            // 通知弹窗展示日志
            registerEvent("noti_pop_up", "content", "never_again", "action", "noti_type", "current_page")
            registerEvent("material_hashtag_show", "material_type",  "position", "hashtag_name",  "rank",  "is_algorithm", "title", "cvid")
            registerEvent("material_hashtag_show_cnt", "hashtag_cnt",  "is_algorithm",  "material_type",  "title",  "cvid", "position")
            registerEvent("material_hashtag_click", "material_type",  "position", "hashtag_name",  "rank",  "is_algorithm", "title", "cvid")
            registerEvent("material_hashtag_cancel", "material_type",  "position", "hashtag_name",  "rank",  "is_algorithm", "title", "cvid")
            registerEvent("material_title_delete", "current_page", "material_type", "title")
            registerEvent("material_hashtag_finish_click",  "hashtag_cnt",  "hashtag_name",  "is_algorithm",  "material_type")
            // Here the event name itself is an AliasedName pairing publish_button_click_smart_tag
            // with publish_button_click, and the event carries one parameter.
            registerEvent(ReportManager.AliasedName("publish_button_click_smart_tag", "publish_button_click"), "hashtag_cv_times_cnt")

        }
    }

    /**
     * Registers the one technical timing event for publish tasks, with its cost, format, network,
     * size and task-type parameters.
     */
    private fun reportPublishTaskCost() {
        ReportManager.apply {
            registerEvent("tech_publish_task_cost", "cost_time", "material_format", "network_state",
                "file_size", "task_type")
        }
    }
    /**
     * Reads DevConfig on every call, so a flag changed while the app runs is seen on the next
     * query.
     */
    private object DeveloperModeProvider {
        fun useTestPrefixInTitle(): Boolean = DevConfig.useTestPrefixInTitle
    }

    /**
     * Like DeveloperModeProvider, reads the DevConfig flag afresh on each call.
     */
    private object DeveloperToolProvider {
        fun showEditorFps(): Boolean = DevConfig.showEditorFps
    }

    // 首页
    private object HomeOpener {
        /**
         * Starts home with the context exactly as given; no intent flags are added here.
         */
        fun openHome(context: Context) {
            context.startActivity(HomeIntent.builder(context).build())
        }
    }

    // 确认弹窗
    private object ConfirmDialogShower {
        /**
         * Each button dismisses the dialog before running its callback, so the callback runs after
         * this dialog has been dismissed.
         */
        fun showConfirmDialog(activity: Activity, title: String, hint: String?, positive: Int, negative: Int, onPositiveClick: () -> Unit, onNegativeClick: () -> Unit) {
            ConfirmDialog.builder(activity).setTitle(title).setMessage(hint)
                .setConfirmButton(positive) { dialog -> dialog.dismiss(); onPositiveClick() }
                .setCancelButton(negative) { dialog -> dialog.dismiss(); onNegativeClick() }
                .build().show()
        }
    }

    // 可取消的确认弹窗
    private object CancelableDialogShower {
        /**
         * Same button wiring as ConfirmDialogShower, but on BottomConfirmDialog. isCancelable
         * controls both back-key cancelling and tap-outside cancelling together.
         */
        fun showCancelableDialog(activity: Activity, title: String, hint: String?, isCancelable: Boolean, positive: Int, negative: Int, onPositiveClick: () -> Unit, onNegativeClick: () -> Unit) {
            BottomConfirmDialog.builder(activity).setTitle(title).setMessage(hint)
                .setConfirmButton(positive) { dialog -> dialog.dismiss(); onPositiveClick() }
                .setCancelButton(negative) { dialog -> dialog.dismiss(); onNegativeClick() }
                .build().apply {
                    setCancelable(isCancelable)
                    setCanceledOnTouchOutside(isCancelable)
                    show()
                }
        }
    }

    /**
     * Passes url to the web view intent builder unchanged and starts the activity from the given
     * context.
     */
    private object WebViewOpener {
        fun openWebView(context: Context, url: String) {
            context.startActivity(WebViewIntent.builder(context).withUrl(url).build())
        }
    }

    private object ToastShower {
        /**
         * Serves as the toast hook given to the builder in init.
         */
        fun showToast(context: Context, text: String) {
            ToastUtils.show(context, text)
        }
    }

    private object LynxEventSender {
        /**
         * Sends the event with an empty string as the second argument and an empty completion
         * lambda, so nothing here acts on the outcome of the send.
         */
        fun sendLynxEvent(event: String, args: JSONObject) {
            com.lm.components.lynx.msgcenter.LynxMsgCenter.sendEvent(event, "", args) {
            }
        }
    }

    private object JsonConfigReader {
        fun readJson(context: Context, key: String): JSONObject {
            // A key the settings do not hold reads as an empty object.
            return SettingsManager.getSettings(context, key) ?: JSONObject()
        }
    }

    /**
     * Account implementation that forwards user id queries and login to AccountDelegate.
     */
    private class PublishAccountProvider : Account {

        override fun getUserId(): Long {
            return AccountDelegate.getUserId()
        }

        /**
         * Maps the delegate's two login outcomes onto one Boolean callback: true on success and
         * false on failure.
         */
        override fun login(context: Context, callback: (Boolean) -> Unit) {
            AccountDelegate.login(
                context,
                loginSuccess = {
                    callback(true)
                }, loginFailed = {
                callback(false)
            })
        }

        /**
         * Wraps listener, registers the wrapper with AccountDelegate and stores it in
         * accountListener. Each call registers another wrapper, and the field keeps only the
         * latest one.
         */
        override fun runAfterLogin(listener: () -> Unit) {
            PublishInitializer.accountListener = PublishAccountCallback(listener).also {
                AccountDelegate.addAccountListener(it)
            }
        }

        /**
         * Holds only the runnable and keeps no data from the events it receives.
         */
        class PublishAccountCallback(
            private val runnable: () -> Unit
        ): b_2 {
            /**
             * Runs the wrapped listener for every event delivered to it, without reading the
             * event.
             */
            override fun a(event: a_2) {
                runnable()
            }
        }
    }
}

/**
 * FpsTracker adapter that creates a single ScenePerfTracker on the first report and reuses it
 * afterwards.
 */
private class PublishSceneListener : FpsTracker {
    private var delegate: ScenePerfTracker? = null

    /**
     * Before the first report the delegate is null, so start does nothing.
     */
    override fun start() {
        delegate?.start()
    }

    override fun report(scene: String) {
        // The tracker is created once, with the first scene. Later reports reuse it, so their
        // scene argument has no effect.
        if (delegate == null) {
            delegate = ScenePerfTracker(scene)
        }
        delegate?.start()
    }

    /**
     * Stops the tracker created by report. If report never ran, the delegate is null and the call
     * does nothing.
     */
    fun stop() {
        delegate?.stop()
    }

}
