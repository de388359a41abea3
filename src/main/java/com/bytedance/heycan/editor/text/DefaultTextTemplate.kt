/*
 * Provides a built-in text template as a process-wide EditorItem that, on first access, extracts a
 * bundled zip from assets into filesDir/DefaultEffect/ and marks itself downloaded at once.
 * initData can then replace those files with a remote copy through TemplateFetcher, which unzips
 * into the same directory, and a persisted flag stops that fetch from running again after one
 * success.
 */
package com.bytedance.heycan.editor.text

import com.bytedance.heycan.R
import com.bytedance.heycan.editor.effect.DownloadStatus2
import com.bytedance.heycan.editor.effect.EditorItem
import com.bytedance.heycan.editor.effect.EditorConfig
import com.bytedance.heycan.editor.g.Logger2
import com.bytedance.heycan.ui.event.SingleLiveEvent
import com.bytedance.heycan.util.preference.preferenceDelegate

/*
* 默认文字模板：初始化时解压assets中自带的模板，可通过 initData 从远端拉取
* */
object DefaultTextTemplate : EditorItem {

    private const val TAG = "DefaultTextTemplate"

    /**
     * Kept in preferences so it survives restarts; it stays false after a failed fetch, so the
     * next initData call tries again.
     */
    var finishFetch by preferenceDelegate(
            EditorConfig.application,
            "DefaultTextTemplate",
            "$TAG-finishFetch",
            false
    )

    private val statusData = SingleLiveEvent<DownloadStatus2>()

    override val id: String
        get() = TAG

    override val title: String
        get() = "DefaultTextTemplate"

    override val filePath: String
        get() = EditorConfig.application.filesDir.absolutePath + "/DefaultEffect/"

    /**
     * A drawable resource id turned into a string, not a URL.
     */
    override val coverUrl: String
        get() = R.drawable.default_template.toString()

    override val status: SingleLiveEvent<DownloadStatus2>
        get() = statusData

    private val fetcher by lazy { TemplateFetcher(EditorConfig.doDownload, filePath) }


    init {
        //assets里面自带一套默认模板资源，直接解压使用
        ZipUtils.copyAssetZip(EditorConfig.application, "default_template.zip", filePath)
        statusData.postDispatchValue(DownloadStatus2.STATUS_DOWNLOADED)
    }

    override fun download(asyncExtract: Boolean) {
        super.download(asyncExtract)
    }

    override fun isDownloaded(): Boolean {
        return super.isDownloaded()
    }

    fun initData() {
        if (finishFetch) {
            Logger2.debug(TAG, "initData: already finish fetch, return")
            return
        }

        fetcher.fetch(onSuccess = {
            finishFetch = true
        }, onFail = { failMessage ->
            Logger2.warn(TAG, "initData: defaultFetcher fetch fail, failMessage = $failMessage")
        })
    }
}
