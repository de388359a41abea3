/*
 * Configures the media selector at app start: initMediaSelector gives SelectorConfig a logger, a
 * toast function, a provider key, a label for disabled tags and two dialog functions, then
 * registers the selector's analytics events with ReportManager. The three private objects wrap app
 * widgets in functions whose shapes match what the SelectorConfig setters take, and they are
 * passed as function references so the selector calls back into app UI through them.
 */
package com.bytedance.heycan.init.biz.mediaselector

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import com.bytedance.heycan.R
import com.bytedance.heycan.widget.dialog.ConfirmDialog
import com.bytedance.heycan.widget.dialog.LoadingDialog
import com.bytedance.heycan.delegate.AppInfo
import com.bytedance.heycan.delegate.ToastUtils
import com.bytedance.heycan.mediaselector.config.SelectorConfig
import com.bytedance.heycan.util.report.ReportManager

object MediaSelectorInitializer {

    fun initMediaSelector(application: Application) {
        SelectorConfig.init(application)
            .setLogger(MediaSelectorLogger())
            .setToast(ToastShower::showToast)
            .setProviderKey(AppInfo.getPackageName() + ".provider")
            .setDisableTagText(application.getString(R.string.imported))
            .setCreateLoadingDialog(DialogFactory::createDialog)
            .setShowConfirmDialog(ConfirmDialogShower::showConfirmDialog)
            .reportCosts()
        reportEvents()
    }

    /**
     * Registers each event name followed by the parameter names it reports; events such as
     * audio_from_video_click are registered with no parameters at all.
     */
    private fun reportEvents() {
        ReportManager.registerEvent(
            "reset_button_click",
            "from_page",
            "target_page",
            "material_type"
        )
        ReportManager.registerEvent("album_list_entrance_click", "material_type")
        ReportManager.registerEvent("sticker_upload_tab_click", "current_category", "from_category")
        ReportManager.registerEvent(
            "album_material_click", "material_type", "action_type",
            "material_format", ReportManager.AliasedName("current_category", "category"),
            "error_type", "material_duration", "material_size", "resolution", "current_page"
        )
        ReportManager.registerEvent(
            "error_toast_popup", "content", "current_page", "error_type"
        )
        ReportManager.registerEvent(
            "material_add_cancel",
            "action_type", "current_page", "material_type", "material_format"
        )
        ReportManager.registerEvent(
            "add_button_click", "current_page", "material_type", "video_cnt", "gif_cnt",
            "photo_cnt", "live_photo_cnt", "audio_cnt"
        )
        ReportManager.registerEvent("audio_from_video_click")
        ReportManager.registerEvent("audio_from_doc_click")
        ReportManager.registerEvent(
            "add_doc_material_click", "audio_cnt", "audio_format", "audio_size", "audio_duration"
        )
        ReportManager.registerEvent(
            "audio_extract_time", "extract_time", "audio_size", "audio_duration"
        )
        ReportManager.registerEvent(
            "audio_import_button_click", "audio_cnt", "audio_format", "audio_size", "audio_duration"
        )
        ReportManager.registerEvent("audio_play_click", "audio_size", "audio_duration")
        ReportManager.registerEvent(
            "add_album_material_click", "current_page", "material_type", "video_cnt", "gif_cnt",
            "photo_cnt", "live_photo_cnt"
        )
        ReportManager.registerEvent("delete_audio_material_click", "material_cnt", "action_type")
        ReportManager.registerEvent("manage_audio_material_click")
        ReportManager.registerEvent("delete_audio_material_confirm", "material_cnt", "action_type")
        ReportManager.registerEvent("album_material_show", "material_type")
    }

    /**
     * Wraps ToastUtils in a function that matches the toast setter, taking a context and the text.
     */
    private object ToastShower {
        @JvmStatic
        fun showToast(context: Context, text: String) {
            ToastUtils.show(context, text)
        }
    }

    private object DialogFactory {
        @JvmStatic
        fun createDialog(activity: Activity, text: String?): Dialog {
            // The text may be null and is passed to LoadingDialog unchanged.
            return LoadingDialog(activity, text)
        }
    }

    private object ConfirmDialogShower {
        @JvmStatic
        fun showConfirmDialog(
            activity: Activity,
            title: String,
            message: String?,
            positiveButtonText: Int,
            negativeButtonText: Int,
            onPositiveClick: () -> Unit,
            onNegativeClick: () -> Unit
        ) {
            // Builds and shows a new ConfirmDialog on each call; each button first dismisses the
            // dialog and only then runs its callback, so the callback sees the dialog already
            // closed.
            ConfirmDialog.builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setConfirmButton(positiveButtonText) { dialog ->
                    dialog.dismiss()
                    onPositiveClick.invoke()
                }
                .setCancelButton(negativeButtonText) { dialog ->
                    dialog.dismiss()
                    onNegativeClick.invoke()
                }
                .build().show()
        }
    }
}
