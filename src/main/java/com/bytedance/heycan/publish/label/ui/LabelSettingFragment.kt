/*
 * Runs a popup panel for choosing the tags of the media item held by a MediaEditViewModel. The
 * panel has a Recommend mode with selected, recommended and recently used tags, and a Think mode
 * with a search list fed by the text box. Clicks in any list go to LabelViewModel, which holds the
 * current selection, and then refreshAdapters rebinds all three chip lists. LiveData observers
 * fill the recommend, search and error paths, and typed text reaches search through the text
 * watcher. Pressing Done writes the selection back to the edit view model and saves it as recent
 * tags.
 */
package com.bytedance.heycan.publish.label.ui

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.heycan.R
import com.bytedance.heycan.diff.getGb18030Length
import com.bytedance.heycan.diff.hide
import com.bytedance.heycan.diff.hideGone
import com.bytedance.heycan.diff.hideKeyboardAndClearFocus
import com.bytedance.heycan.diff.isInvalidXmlChar
import com.bytedance.heycan.diff.show
import com.bytedance.heycan.publish.api.PublishConfig
import com.bytedance.heycan.publish.editor.MediaEditViewModel
import com.bytedance.heycan.publish.label.LabelStorage
import com.bytedance.heycan.publish.label.LabelViewModel
import com.bytedance.heycan.publish.label.adapter.LabelAdapter
import com.bytedance.heycan.publish.label.adapter.ReportPosition
import com.bytedance.heycan.publish.label.adapter.SearchLabelAdapter
import com.bytedance.heycan.publish.label.adapter.SelectedLabelAdapter
import com.bytedance.heycan.publish.label.model.LabelInfo
import com.bytedance.heycan.publish.smarttag.SmartTagHelper
import com.bytedance.heycan.ui.base.BasePopupFragment
import com.bytedance.heycan.ui.dp
import com.bytedance.heycan.ui.util.getStatusBarHeight
import com.bytedance.heycan.util.ByteLengthFilter
import com.bytedance.heycan.util.report.ReportManager
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import java.util.regex.Pattern

/**
 * The no-argument constructor is used when the system re-creates the fragment; only the secondary
 * constructor supplies the media view model.
 */
class LabelSettingFragment() : BasePopupFragment() {

    /**
     * Unset only in a panel the system re-created, which has no media to tag and closes at once.
     */
    lateinit var editViewModel: MediaEditViewModel<*>
        private set

    /**
     * Used by newInstance; it sets editViewModel before the fragment is attached.
     */
    constructor(editViewModel: MediaEditViewModel<*>) : this() {
        this.editViewModel = editViewModel
    }

    override val layoutResId get() = R.layout.fragment_label_setting

    /**
     * The view model is created on first access and scoped to this fragment, so the selection
     * survives view rebuilds of the same instance.
     */
    private val viewModelLazy = lazy { ViewModelProvider(this)[LabelViewModel::class.java] }

    val viewModel: LabelViewModel
        get() = viewModelLazy.value

    private lateinit var sectionSelected: RecyclerView

    private lateinit var sectionRecommend: ViewGroup

    private lateinit var sectionThink: RecyclerView

    private lateinit var usedTitle: View

    lateinit var recommendTitle: View

    lateinit var editText: EditText

    private lateinit var editTextCount: TextView

    private lateinit var btnComplete: TextView

    private lateinit var btnCancel: TextView

    private lateinit var titleTextView: TextView

    var selectedAdapter: SelectedLabelAdapter? = null

    var recommendAdapter: LabelAdapter? = null

    var thinkAdapter: SearchLabelAdapter? = null

    private var recentAdapter: LabelAdapter? = null

    /**
     * The only writer is setMode, which also swaps the visible sections.
     */
    var mode = PanelMode.Recommend
        private set

    /**
     * Views must be bound before setupAdapters and observeViewModel, because both touch the
     * lateinit view fields. The top margin keeps the panel below the status bar plus a further
     * 56dp.
     */
    override fun onContentViewCreated(view: View, layoutParams: RelativeLayout.LayoutParams) {
        if (!::editViewModel.isInitialized) return finishDismiss()
        val statusBarHeight = requireActivity().getStatusBarHeight()
        layoutParams.setMargins(0, statusBarHeight + 56.dp, 0, 0)
        contentView = view

        sectionSelected = view.requireViewById(R.id.rv_selected)
        sectionRecommend = view.requireViewById(R.id.section_recommend)
        sectionThink = view.requireViewById(R.id.rv_think)
        editText = view.requireViewById(R.id.edittext)
        usedTitle = view.requireViewById(R.id.title_used)
        recommendTitle = view.requireViewById(R.id.title_recommend)
        editTextCount = view.requireViewById(R.id.edittext_count)
        btnComplete = view.requireViewById(R.id.complete_btn)
        btnCancel = view.requireViewById(R.id.cancel_btn)
        titleTextView = view.requireViewById(R.id.tv_titile)

        setupAdapters()
        observeViewModel()

        ReportManager.enterPage("material_hashtag_page")
        ReportManager.putParam("target_page", requireActivity().toString(), this)
        ReportManager.putParam("from_page", "material_hashtag_page", this)
    }

    /**
     * Runs on every view teardown, so a Done press is also followed by the return-button event.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        ReportManager.reportEvent("return_button_click", this)
        ReportManager.exitPage("material_hashtag_page")
    }

    /**
     * The media is handed to LabelViewModel before fetchRecommendTags, and existing tags are
     * seeded before the recommend adapter is built.
     */
    private fun setupAdapters() {
        editViewModel.media?.run {
            viewModel.media = this

            ReportManager.putParam(
                "cvid",
                SmartTagHelper.instance.getUploadedId(this),
                this@LabelSettingFragment,
            )
        }

        ReportManager.putParam(
            "title",
            editViewModel.text.value ?: "",
            this,
        )

        // Tapping a selected chip removes it, and all lists are rebound so their toggle state
        // stays in step.
        selectedAdapter = SelectedLabelAdapter().apply {
            onItemClick = { _, labelInfo ->
                viewModel.deselectLabel(labelInfo)
                refreshAdapters()
            }
            setupFlexRecycler(R.id.rv_selected)?.adapter = this
        }

        // Tags already on the media become the starting selection in both the view model and the
        // chip list.
        editViewModel.tagsLiveData.value?.let {
            val labelInfos = viewModel.toLabelInfos(it)
            viewModel.setSelectedLabels(labelInfos)
            selectedAdapter?.updateLabels(labelInfos)
        }

        // Changes to recommendLabels reach the observer in observeViewModel, which rebuilds the
        // displayed list through getDisplayedLabels.
        viewModel.fetchRecommendTags()

        recommendAdapter = LabelAdapter(
            getDisplayedLabels(),
            ReportPosition.Recommend,
            this,
        ).apply {
            onItemClick = { _, item ->
                viewModel.toggleLabel(item)
                refreshAdapters()
            }
            setupFlexRecycler(R.id.rv_recommend)?.adapter = this
        }

        // 最近使用
        val recentData = viewModel.getRecentLabels()

        if (recentData.isEmpty()) {
            usedTitle.hide()
        } else {
            usedTitle.show()
        }

        recentAdapter = LabelAdapter(
            recentData,
            ReportPosition.RecentUse,
            this,
        ).apply {
            onItemClick = { _, item ->
                viewModel.toggleLabel(item)
                refreshAdapters()
            }
            setupFlexRecycler(R.id.rv_used)?.adapter = this
        }

        // A suggestion tap commits the tag at once and reports success. A tap on the new-tag row
        // first goes through checkAntidirt, whose result comes back through validWord or
        // errorEvent.
        thinkAdapter = SearchLabelAdapter(this).apply {
            onThinkClick = { _, labelStr ->
                commitTag(labelStr)
                reportCreateTag("")
            }

            onNewClick = { _, labelStr ->
                ReportManager.putParam("action_source", "click")
                viewModel.checkAntidirt(labelStr)
            }
        }

        sectionThink.adapter = thinkAdapter
        sectionThink.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        // Reports how many recent tags were shown, which may be zero.
        ReportManager.reportEventWithData(
            "material_hashtag_show_cnt",
            mapOf(
                "hashtag_cnt" to recentData.size,
                "is_algorithm" to "0",
                "position" to "recent_use",
            ),
            this,
        )
    }

    /**
     * Builds four inputs for mergeTags: smart-tag selections for the media, the comma-separated
     * recommend cache (a blank string gives an empty list), the previously selected tags, and
     * editViewModel.tags. For each previously selected tag, the loop drops it if it is already
     * local. Otherwise it removes the tag from the cache if cached, and drops it if it is absent
     * from editViewModel.tags. Example: local [a], cache [b,c], previous [a,b,d], tags [d] gives
     * previous [b,d] and cache [c].
     */
    fun getDisplayedLabels(): List<LabelInfo> {
        val localTags = editViewModel.media?.let(SmartTagHelper.instance::getSelectedTags)?.toMutableList() ?: ArrayList()
        val recommendCache = LabelStorage.recommendData.let {
            if (it.trim().isEmpty()) arrayListOf() else it.split(",").toMutableList()
        }
        val lastSelectedTags = ArrayList<String>()

        // The flag is only ever set here, and never cleared. It stays false while every entry of
        // editViewModel.tags is among the local smart tags.
        if (!editViewModel.isLoaded) {
            editViewModel.isLoaded = !localTags.containsAll(editViewModel.tags)
        }

        if (editViewModel.isLoaded) {
            lastSelectedTags.addAll(editViewModel.tagsLiveData.value.orEmpty())

            val iterator = lastSelectedTags.iterator()

            while (iterator.hasNext()) {
                val value = iterator.next()
                when {
                    localTags.contains(value) -> iterator.remove()
                    recommendCache.contains(value) -> recommendCache.remove(value)
                    !editViewModel.tags.contains(value) -> iterator.remove()
                }
            }
        }

        return viewModel.mergeTags(localTags, recommendCache, lastSelectedTags, editViewModel.tags)
    }

    private fun observeViewModel() {
        viewModel.selectedLabels.observe(this) {
            selectedAdapter?.updateLabels(it)
        }

        // Ignores the emitted value and recomputes from all sources, so the recommend title hides
        // whenever the merged list is empty.
        viewModel.recommendLabels.observe(this) {
            val displayedLabels = getDisplayedLabels()
            recommendAdapter?.updateLabels(displayedLabels)
            if (displayedLabels.isEmpty()) {
                recommendTitle.hideGone()
            } else {
                recommendTitle.show()
            }

            reportRecommendShow(displayedLabels)
        }

        // Smart-tag loading changes can alter localTags, so the recommend list is rebuilt the same
        // way as above.
        SmartTagHelper.instance.loadingState.observe(this) {
            val displayedLabels = getDisplayedLabels()
            recommendAdapter?.updateLabels(displayedLabels)
            if (displayedLabels.isEmpty()) {
                recommendTitle.hideGone()
            } else {
                recommendTitle.show()
            }

            reportRecommendShow(displayedLabels)
        }

        // A mutable copy is passed, and the show event is sent only for a non-empty result.
        viewModel.searchLabels.observe(this) {
            thinkAdapter?.updateLabels(it.toMutableList())
            if (it.isNotEmpty()) {
                ReportManager.reportEventWithData(
                    "material_hashtag_show_cnt",
                    mapOf(
                        "hashtag_cnt" to it.size,
                        "is_algorithm" to "0",
                        "position" to "search",
                    ),
                    this,
                )
            }
        }

        // The first value of the pair picks the message: 1 is an invalid tag, 2 is the limit shown
        // with 15, and anything else is unknown. The second value is sent as the error type. Every
        // case is reported as a failed tag creation.
        viewModel.errorEvent.observe(this) {
            val msg = when (it.first) {
                1 -> resources.getString(R.string.create_tag_error_invalid)
                2 -> resources.getString(R.string.create_tag_error_limit, 15)
                else -> resources.getString(R.string.create_tag_error_unknown)
            }

            PublishConfig.toast(requireActivity(), msg)
            reportError(msg, it.second)

            reportCreateTag(
                when (it.first) {
                    1 -> "sensitive_word"
                    2 -> "hashtag_cnt_limit"
                    else -> "other"
                },
            )
        }

        // A word that passed checkAntidirt is added to the selection, and success is reported.
        viewModel.validWord.observe(this) {
            commitTag(it)
            reportCreateTag("")
        }

        // Controls whether the search list offers its new-tag row.
        viewModel.tagAvailable.observe(this) {
            thinkAdapter?.showNewLabel = it
        }

        // In Think mode, Cancel only returns to Recommend. In Recommend mode, it closes the panel.
        btnCancel.setOnClickListener {
            if (mode == PanelMode.Think) {
                setMode(PanelMode.Recommend)
            } else {
                dismiss()
            }
        }

        // The selection is written back before dismiss, which then reports the selected count.
        btnComplete.setOnClickListener {
            submitLabels()
            dismiss()
        }

        // Losing focus does not leave Think mode; that happens through Cancel, an outside touch or
        // a commit.
        editText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                setMode(PanelMode.Think)
            }
        }

        // If the text contains a space character, all whitespace is stripped and written back,
        // which fires this watcher again with clean text. For example, "a b" becomes "ab" with the
        // cursor at the end. Only text without a space reaches onInputChanged.
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val input: String = s.toString()
                if (input.indexOf(" ") == -1) {
                    onInputChanged(input.trim())
                } else {
                    val noSpaceInput = input.replace("\\s".toRegex(), "")
                    editText.setText(noSpaceInput)
                    editText.setSelection(noSpaceInput.length)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // The custom filter runs before the byte-length limit. Returning "" drops the whole
        // inserted chunk, while null keeps it.
        editText.filters = arrayOf(object : InputFilter {
            override fun filter(
                source: CharSequence,
                start: Int,
                end: Int,
                dest: Spanned,
                dstart: Int,
                dend: Int,
            ): CharSequence? {
                // One bad character rejects the entire inserted chunk, not just that character.
                for (j in 0 until source.length) {
                    if (source[j].isInvalidXmlChar()) {
                        PublishConfig.toast(
                            requireActivity(),
                            "标签不允许Emoji",
                        )
                        reportError("标签不允许Emoji", "other")
                        return ""
                    }
                }
                // find() succeeds if any single character of the chunk is in this class of ASCII
                // and full-width punctuation.
                val pattern = Pattern.compile(
                    "[`~!@#\$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]",
                )

                if (pattern.matcher(source.toString()).find()) {
                    PublishConfig.toast(
                        requireActivity(),
                        "标签不允许标点符号",
                    )
                    reportError("标签不允许标点符号", "other")
                    return ""
                }

                // Only a chunk made entirely of whitespace, such as a typed space, is rejected. A
                // pasted "a b" passes here, and its space is removed by the text watcher.
                return if (source.isNotEmpty() && source.trim().isEmpty()) {
                    PublishConfig.toast(
                        requireActivity(),
                        "标签不允许空格",
                    )
                    reportError("标签不允许空格", "other")
                    ""
                } else {
                    null
                }
            }
        }, ByteLengthFilter(15))

        // The Done key records the name and its character class before the check. The new-tag row
        // click sets only the action source.
        editText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val hashtagName = editText.text.toString()
                val charType = classifyText(hashtagName)
                ReportManager.putParam("char_type", charType)
                ReportManager.putParam("hashtag_name", hashtagName)
                ReportManager.putParam("action_source", "return")
                viewModel.checkAntidirt(editText.text.toString())
                true
            } else {
                false
            }
        }

        // Returning false lets the touch continue to the views underneath.
        contentView?.setOnTouchListener { _, _ ->
            handleOutsideTouch()
            false
        }

        // Both a press and a scroll in the search list close the keyboard, or leave Think mode if
        // there is no keyword.
        sectionThink.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_MOVE || event.action == MotionEvent.ACTION_DOWN) {
                handleOutsideTouch()
            }
            false
        }
    }

    /**
     * Splits the shown labels into the isNew ones, reported with algorithm flag 1, and the rest,
     * reported with flag 0. For example, 5 labels with 2 new are reported as 2 and 3.
     */
    fun reportRecommendShow(displayedLabels: List<LabelInfo>) {
        val newCount = displayedLabels.filter { it.isNew }.size
        ReportManager.reportEventWithData(
            "material_hashtag_show_cnt",
            mapOf(
                "hashtag_cnt" to newCount,
                "is_algorithm" to "1",
                "position" to "recommend",
            ),
            this,
        )

        ReportManager.reportEventWithData(
            "material_hashtag_show_cnt",
            mapOf(
                "hashtag_cnt" to displayedLabels.size - newCount,
                "is_algorithm" to "0",
                "position" to "recommend",
            ),
            this,
        )
    }

    /**
     * Returns null if contentView is unset or the id is missing, and the caller's ?. then skips
     * setting the adapter.
     */
    private fun setupFlexRecycler(id: Int): RecyclerView? {
        return FlexboxLayoutManager(context, FlexDirection.ROW).apply {
            flexWrap = FlexWrap.WRAP
        }.let { layoutManager ->
            contentView?.findViewById<RecyclerView>(id)?.apply {
                this.layoutManager = layoutManager
            }
        }
    }

    /**
     * Called after every selection change, so each chip list rebinds in full.
     */
    fun refreshAdapters() {
        recommendAdapter?.notifyDataSetChanged()
        recentAdapter?.notifyDataSetChanged()
        selectedAdapter?.notifyDataSetChanged()
    }

    /**
     * With no keyword, the panel leaves Think mode. With a keyword, it stays in Think and only
     * hides the keyboard, so the search results remain visible.
     */
    fun handleOutsideTouch() {
        // 仅当搜索文本为空时切换模式
        if (thinkAdapter?.keyword.isNullOrEmpty()) {
            setMode(PanelMode.Recommend)
        } else {
            hideKeyboard()
        }
    }

    private fun hideKeyboard() {
        hideKeyboardAndClearFocus(editText)
    }

    /**
     * Clearing the text in Recommend mode fires the text watcher with "". That resets the search
     * and sets the counter to 0/15.
     */
    fun setMode(newMode: PanelMode) {
        mode = newMode
        if (mode == PanelMode.Think) {
            sectionSelected.hideGone()
            sectionRecommend.hideGone()
            sectionThink.show()
            btnComplete.hide()
            titleTextView.text = "自定义标签"
        } else {
            sectionSelected.show()
            sectionRecommend.show()
            sectionThink.hideGone()
            btnComplete.show()
            hideKeyboard()
            editText.setText("")
            titleTextView.text = "标签设置"
        }
    }

    /**
     * The tag is added to the selection, and the panel returns to Recommend, which also clears the
     * input.
     */
    fun commitTag(value: String) {
        val labelInfo = viewModel.getLabelInfo(value)
        viewModel.selectLabel(labelInfo)
        refreshAdapters()
        setMode(PanelMode.Recommend)
        editText.setText("")
    }

    /**
     * An empty code means success, and any other value means failure, with the code attached.
     */
    fun reportCreateTag(errorCode: String) {
        ReportManager.reportEventWithData(
            "new_hashtag_create",
            mapOf(
                "status" to if (errorCode == "") "success" else "fail",
                "error_code" to errorCode,
            ),
            this,
        )
    }

    /**
     * Nothing is written back if the selection LiveData has no value. The report lists new tags
     * before old ones, joined by commas with the trailing comma removed. For example, new [x] and
     * old [y,z] give the name "x,y,z" and the count "1,2".
     */
    fun submitLabels() {
        val labels = viewModel.selectedLabels.value ?: return
        val selectedLabels = ArrayList(labels.map { it.value })
        editViewModel.setTags(selectedLabels)
        editViewModel.setTagList(viewModel.getSelectedTagNames())
        viewModel.saveRecentTags(selectedLabels)

        val newTags = labels.filter { it.isNew }
        val oldTags = labels.filter { !it.isNew }

        val builder = StringBuilder()
        newTags.forEach {
            builder.append(it.value).append(",")
        }
        oldTags.forEach {
            builder.append(it.value).append(",")
        }

        if (builder.isNotEmpty()) {
            builder.deleteCharAt(builder.length - 1)
        }

        ReportManager.reportEventWithData(
            "material_hashtag_finish_click",
            mapOf(
                "hashtag_cnt" to "${newTags.size},${oldTags.size}",
                "hashtag_name" to builder.toString(),
                "is_algorithm" to "1,0",
            ),
            this,
        )
    }

    /**
     * The counter shows half the GB18030 length with integer division, so an odd length rounds
     * down.
     */
    fun onInputChanged(text: String) {
        thinkAdapter?.updateKeyword(text)
        viewModel.searchTags(text)
        editTextCount.text = "${text.getGb18030Length() / 2}/15"
    }

    /**
     * The keyboard is hidden after the popup is dismissed, and the selected count is reported as 0
     * when there is no selection.
     */
    override fun dismiss() {
        super.dismiss()

        hideKeyboard()

        ReportManager.reportEventWithData(
            "hashtag_finish_button_click",
            mapOf("hashtag_cnt" to (viewModel.selectedLabels.value?.size ?: 0)),
            this,
        )
    }

    /**
     * The content and type are set as shared report parameters just before the event.
     */
    fun reportError(content: String, type: String) {
        ReportManager.putParam("content", content)
        ReportManager.putParam("error_type", type)
        ReportManager.reportEvent("error_toast_popup", this)
    }

    enum class PanelMode {
        Think,

        Recommend
    }

    companion object LabelSettingFactory {

        /**
         * The edit view model is passed through the constructor, and the fragment gets an empty
         * arguments bundle.
         */
        fun newInstance(
            viewModel: MediaEditViewModel<*>,
        ): LabelSettingFragment {
            return LabelSettingFragment(viewModel).apply {
                arguments = Bundle()
            }
        }

        /**
         * Counts characters in the U+4E00–U+9FA5 range, ASCII letters and ASCII digits. A text
         * made wholly of one class gets that class's label, and anything else is "mix". For
         * example, "ab12" gives "mix". An empty string matches the first check and gives "cn".
         */
        fun classifyText(text: String): String {
            var chineseCount = 0
            var englishCount = 0
            var numberCount = 0

            for (char in text) {
                when (char) {
                    in '\u4E00'..'\u9FA5' -> chineseCount++
                    in 'a'..'z', in 'A'..'Z' -> englishCount++
                    in '0'..'9' -> numberCount++
                }
            }

            return when {
                text.length == chineseCount -> "cn"
                text.length == englishCount -> "en"
                text.length == numberCount -> "number"
                else -> "mix"
            }
        }
    }
}
