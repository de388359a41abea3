/*
 * Fetches the text template list, feeds it to the FontAdapter it creates, and mirrors the fetch
 * state into the adapter's statusLiveData. attach must run first, because every other member
 * relies on its lateinit fields; attach also wires the adapter's retry listener back to
 * loadFontList. A successful fetch is published through fontListLiveData, and its observer appends
 * the list to the adapter, so each success adds items rather than replacing them.
 */
package com.bytedance.heycan.editor.text

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.bytedance.heycan.editor.effect.EditorConfig
import com.bytedance.heycan.editor.effect.EditorItem
import com.bytedance.heycan.editor.effect.EffectDownloadManager
import com.bytedance.heycan.editor.effect.DownloadStatus
import com.bytedance.heycan.util.report.ReportManager

class FontListPresenter {

    private lateinit var viewModel: TextEditorViewModel
    private lateinit var lifecycleOwner: LifecycleOwner
    lateinit var fontAdapter: FontAdapter
    val fontListLiveData = MutableLiveData<List<EditorItem>>()
    private lateinit var fontObserver: Observer<List<EditorItem>>
    private val adapterListener = object : FontAdapter.OnFontRetryListener {
        override fun onRetry() {
            loadFontList()
            // The super call runs the interface's empty default body.
            super.onRetry()
        }
    }

    fun attach(viewModel: TextEditorViewModel, lifecycleOwner: LifecycleOwner) {
        this.viewModel = viewModel
        this.lifecycleOwner = lifecycleOwner
        // The adapter is built before loadFontList because the fetch callbacks write to its
        // statusLiveData.
        fontAdapter = FontAdapter(lifecycleOwner).apply {
            listener = adapterListener
        }
        loadFontList()
        fontObserver = object : Observer<List<EditorItem>> {
            override fun onChanged(t: List<EditorItem>?) {
                // t!! throws on null; the shown code only posts non-empty lists.
                fontAdapter.submitItems(t!!)
            }
        }
        // Observing after the fetch has started still works, because LiveData hands its latest
        // value to a newly active observer.
        fontListLiveData.observe(lifecycleOwner, fontObserver)
    }

    fun loadFontList() {
        // startTime is taken on each call, so cost_time measures each fetch on its own.
        val startTime = System.currentTimeMillis()
        EffectDownloadManager.fetchEffects(
            if (EditorConfig.device.isTestMode()) FETCH_ID_DOWNLOADED else FETCH_ID_ALL,
            50,
            object : EffectDownloadManager.FetchCallback {
                override fun onStart() {
                    fontAdapter.statusLiveData.value = DownloadStatus.STATUS_DOWNLOADING
                }

                override fun onSuccess(list: List<EditorItem>) {
                    // An empty result is shown as a failure, but unlike onFailure it sends no cost
                    // event.
                    if (list.isNullOrEmpty()) {
                        fontAdapter.statusLiveData.value = DownloadStatus.STATUS_DOWNLOAD_FAIL
                        return
                    }
                    fontListLiveData.value = list
                    fontAdapter.statusLiveData.value = DownloadStatus.STATUS_DOWNLOADED
                    ReportManager.reportEventWithData(
                        "tech_fetch_text_template_list_cost",
                        mapOf(
                            "cost_time" to System.currentTimeMillis().minus(startTime),
                            "fetch_count" to 50,
                            "fetch_state" to true
                        ),
                        lifecycleOwner
                    )
                }

                override fun onFailure(msg: String?) {
                    fontAdapter.statusLiveData.value = DownloadStatus.STATUS_DOWNLOAD_FAIL
                    ReportManager.reportEventWithData(
                        "tech_fetch_text_template_list_cost",
                        mapOf(
                            "cost_time" to System.currentTimeMillis().minus(startTime),
                            "fetch_count" to 50,
                            "fetch_state" to false
                        ),
                        lifecycleOwner
                    )
                }
            }
        )
    }

    companion object {
        private const val FETCH_ID_DOWNLOADED = 10316
        private const val FETCH_ID_ALL = 10321
    }
}
