/*
 * Provides an abstract edit fragment for one media item. It gets its view from an optional
 * EditListener or inflates its own layout. It binds the title EditText, delete icon, counter,
 * label view and original-mark checkbox, and links them to the MediaEditViewModel the subclass
 * creates and to the activity-scoped PublishViewModel. onCreate must run first because it sets
 * both view models and the media read from arguments. onViewCreated then binds views, registers
 * observers and binds the media, in that order. Title edits pass through a TextWatcher and an
 * InputFilter that cap the text at 40 getGb18030Length units and then reach the edit view model,
 * while text changes from the view model are written back to the EditText. Subclasses supply the
 * layout, the view model, duration loading and timeline updates.
 */
package com.bytedance.heycan.publish.edit

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.UnderlineSpan
import android.util.Size
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.bytedance.dreamworks.cache.DurationCache
import com.bytedance.dreamworks.timeline.Timeline
import com.bytedance.heycan.R
import com.bytedance.heycan.diff.getGb18030Length
import com.bytedance.heycan.diff.hideKeyboardAndClearFocus
import com.bytedance.heycan.diff.isInvalidXmlChar
import com.bytedance.heycan.publish.KnownNoticeFragment
import com.bytedance.heycan.publish.PublishViewModel
import com.bytedance.heycan.publish.api.PublishConfig
import com.bytedance.heycan.publish.data.Media
import com.bytedance.heycan.publish.editor.MediaEditViewModel
import com.bytedance.heycan.publish.log.AppLogger
import com.bytedance.heycan.publish.label.ui.LabelSettingFragment
import com.bytedance.heycan.publish.label.ui.LabelSettingView
import com.bytedance.heycan.publish.view.GuidingView
import com.bytedance.heycan.util.CoroutineUtils
import com.bytedance.heycan.util.media.ImageUtils
import com.bytedance.heycan.util.media.MimeTypes
import com.bytedance.heycan.util.media.VideoUtil
import com.bytedance.heycan.util.preference.preferenceDelegate
import com.bytedance.heycan.util.report.ReportManager

import java.io.File
import kotlin.math.max
import kotlin.math.min

/**
 * MV is the edit view model built in createViewModel. B is the binding for the layout from
 * getLayoutId; it is also stored as the root view's tag, so a reused view can hand its binding
 * back.
 */
abstract class BaseAudioFragment<MV : MediaEditViewModel<*>, B : ViewDataBinding> : Fragment() {

    /**
     * Lets a host hand out and take back views keyed by the concrete fragment class name. A null
     * from createView makes the fragment inflate its own layout, and recycleView receives the root
     * in onDestroyView.
     */
    interface EditListener {
        fun createView(viewType: String): View?
        fun recycleView(viewType: String, view: View)
    }

    /**
     * Stays null unless setViewCreator is called. While it is null, the layout is inflated every
     * time and nothing is recycled.
     */
    private var viewCreator: EditListener? = null

    /**
     * Keeps the exact filter instance added in bindViews, so onDestroyView can remove it by
     * identity from an EditText that may be reused.
     */
    private var lengthFilter: InputFilter? = null

    /**
     * Assigned in onCreate; reading it earlier throws.
     */
    protected lateinit var publishViewModel: PublishViewModel

    protected lateinit var publishEditViewModel: MV

    /**
     * Set in onCreateView, either from the reused view's tag or by inflation.
     */
    protected lateinit var binding: B

    lateinit var editText: EditText
    lateinit var icDelete: ImageView
    lateinit var limitText: TextView
    /**
     * Non-null only while a notice added by showKnownNotice is open; that notice's dismiss
     * listener sets it back to null.
     */
    var knownNoticeFragment: KnownNoticeFragment? = null
    lateinit var labelSettingView: LabelSettingView
    lateinit var originCheckBox: CheckBox
    /**
     * False until the checkbox listener has run once, so that first change sends no
     * original_mark_click event. showKnownNotice resets it to false after an auto notice is
     * agreed.
     */
    var originChecked = false

    /**
     * Switches to another media item after creation: the path is refreshed, bindMedia rebinds the
     * view model and views, and loadDuration lets the subclass fetch timing. It writes to editText
     * and the other bound views, so bindViews must have run.
     */
    fun updateMedia(media: Media) {
        this.media = media
        mediaPath = media.path
        bindMedia()
        loadDuration()
    }

    var media: Media? = null
    var mediaPath: String? = null

    /**
     * True from the end of onViewCreated until onDestroyView.
     */
    var viewCreated = false
    /**
     * Pairs onResume with onPause, so onFragmentShow and onFragmentHide alternate and never
     * repeat.
     */
    var resumed = false

    /**
     * Passed to publishEditViewModel.bind on every bindMedia; this class never reads it.
     */
    private var bindLiveData = MutableLiveData<Boolean>()

    /**
     * Stored through preferenceDelegate with a default of true. It is cleared the first time the
     * checkbox is checked, so the auto notice opens only once.
     */
    protected var showOriginalTimer: Boolean by preferenceDelegate(
        PublishConfig.application,
        "originalTimer",
        "showOriginalTimer",
        true
    )

    /**
     * Both guiding flags default to true and are cleared together when the guide is tapped. The
     * guide shows while either one is still true.
     */
    protected var showEditGuiding: Boolean by preferenceDelegate(
        PublishConfig.application,
        "publish",
        "showEditGuiding",
        true
    )

    protected var showTextGuiding: Boolean by preferenceDelegate(
        PublishConfig.application,
        "publish",
        "showTextTemplateGuiding",
        true
    )

    companion object {
    }

    /**
     * If there is no "media" argument, media and mediaPath stay null until updateMedia is called.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        publishEditViewModel = createViewModel()
        // Scoped to the activity, so every edit fragment in that activity shares this instance.
        publishViewModel = ViewModelProvider(requireActivity()).get(PublishViewModel::class.java)
        media = arguments?.getParcelable("media")
        mediaPath = media?.path
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewCreator?.run {
            val view = this.createView(this@BaseAudioFragment.javaClass.name)
            if (view != null) {
                // Unchecked cast that relies on the view having been inflated by this class
                // earlier, when the root's tag was set to its binding below.
                binding = view.tag as B
                return view
            }
        }
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
        binding.root.tag = binding
        return binding.root
    }

    /**
     * Any supplied state is dropped, so the fragment never restores saved view state.
     */
    override fun setInitialSavedState(state: SavedState?) {
        super.setInitialSavedState(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
        observeViewModel()
        bindMedia()
        // Tags the root under R.id.fragment so code holding the view can find this fragment.
        view.setTag(R.id.fragment, this)
        viewCreated = true
    }

    /**
     * Fires onFragmentHide only if onFragmentShow ran since the last hide.
     */
    override fun onPause() {
        super.onPause()
        if (resumed) {
            resumed = false
            onFragmentHide()
        }
    }

    override fun onResume() {
        super.onResume()
        if (!resumed) {
            onFragmentShow()
            resumed = true
        }
    }

    open fun onFragmentShow() {
        AppLogger.log("BaseMediaPublishEditFragment", "onFragmentShow: $mediaPath")
    }

    open fun onFragmentHide() {
        AppLogger.log("BaseMediaPublishEditFragment", "onFragmentHide $mediaPath")
    }

    /**
     * Updates the counter and the delete icon on each change, then trims leading spaces and
     * forwards the text to the view model.
     */
    private val textWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val string = s.toString()

            // Shows half the unit count out of 20, so the 40-unit cap reads as 20. For example, a
            // 7-unit title shows 3/20 after integer division.
            limitText.text = (string.getGb18030Length() / 2).toString() + "/20"

            if (string.isNotEmpty()) {
                icDelete.visibility = View.VISIBLE
            } else {
                icDelete.visibility = View.GONE
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        // Calling setText inside this callback re-enters the watcher, so leading spaces come off
        // one per pass ("  ab" becomes " ab", then "ab"). Only text that does not start with a
        // space is sent to the view model.
        override fun afterTextChanged(s: Editable?) {
            val str = s?.toString() ?: ""
            if (str.startsWith(" ")) {
                // Text made only of whitespace is cleared completely instead of being trimmed.
                if (str.isBlank()) {
                    editText.setText("")
                } else {
                    val withoutLeadingSpace = str.substring(1)
                    // The cursor moves one left to follow the removed space and is capped at the
                    // new length. The max with 0 below keeps a cursor that was at 0 from becoming
                    // -1.
                    val selectionStart = min(withoutLeadingSpace.length, editText.selectionStart - 1)
                    val selectionEnd = min(withoutLeadingSpace.length, editText.selectionEnd - 1)
                    editText.setText(withoutLeadingSpace)
                    editText.setSelection(
                        max(min(selectionStart, editText.length()), 0),
                        max(min(selectionEnd, editText.length()), 0)
                    )
                }
            } else {
                publishEditViewModel.setText(str)
            }

            // Clamps the selection to the current length after any setText above.
            val selectionStart = min(editText.text.length, editText.selectionStart)
            val selectionEnd = min(editText.text.length, editText.selectionEnd)
            editText.setSelection(selectionStart, selectionEnd)
        }
    }

    private fun bindViews() {
        editText = binding.root.requireViewById(R.id.title_edit_text)
        icDelete = binding.root.requireViewById(R.id.ic_delete)
        limitText = binding.root.requireViewById(R.id.title_limit_text)
        editText.addTextChangedListener(textWatcher)

        // Losing focus, including through hideKeyboardAndClearFocus, saves the title through
        // PublishViewModel.
        editText.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                publishViewModel.saveTitle()
            }
        }

        // Keeps the filters already on the EditText and appends the length filter after them.
        val filters = arrayListOf<InputFilter>()
        filters.addAll(editText.filters)
        filters.add(object : InputFilter {
            override fun filter(
                source: CharSequence,
                start: Int,
                end: Int,
                dest: Spanned,
                dstart: Int,
                dend: Int
            ): CharSequence? {
                // Source text with an UnderlineSpan skips the length check; countLength also
                // leaves underlined parts of dest out of the count.
                if (source.length > 0 && !source.hasUnderlineSpan()) {
                    val sourceLength = source.countLength()
                    // If the edit would go over 40, the filter builds the full resulting text,
                    // sets a truncated copy itself and returns "" to cancel the original insert.
                    // Example: dest counts 38 and source counts 4, so 42 > 40 and subChineseStr
                    // cuts the merged text to at most 40.
                    if (sourceLength + dest.countLength() > 40) {
                        val insertText =
                            "${dest.subSequence(0, dstart)}$source${dest.subSequence(
                                dend,
                                dest.length
                            )}"
                        // The selection moves by the net length change of the merge, is floored at
                        // 0, and is later capped to the truncated length.
                        val selectionStart = max(
                            min(insertText.length, editText.selectionStart) + insertText.length - dest.length,
                            0
                        )
                        val selectionEnd = max(
                            min(insertText.length, editText.selectionEnd) + insertText.length - dest.length,
                            0
                        )
                        editText.setText(insertText.subChineseStr())
                        editText.setSelection(
                            min(selectionStart, editText.length()),
                            min(selectionEnd, editText.length())
                        )
                        return ""
                    }
                }

                //已有文字超出长度时截断
                if (source.isEmpty() && dstart == dend) {
                    // Here insertText equals dest, so the offset term is zero and only the
                    // clamping changes the selection.
                    val destLength = dest.countLength()
                    if (destLength > 40) {
                        val insertText = dest.toString()
                        val selectionStart = max(
                            min(insertText.length, editText.selectionStart) + insertText.length - dest.length,
                            0
                        )
                        val selectionEnd = max(
                            min(insertText.length, editText.selectionEnd) + insertText.length - dest.length,
                            0
                        )
                        editText.setText(insertText.subChineseStr())
                        editText.setSelection(
                            min(selectionStart, editText.length()),
                            min(selectionEnd, editText.length())
                        )
                        return ""
                    }
                }

                //禁止换行
                if (source == "\n") {
                    // Only a source that is exactly one newline is caught; it closes the keyboard
                    // and is dropped.
                    editText.hideKeyboardAndClearFocus()
                    return ""
                }
                // Null keeps the source as typed.
                return null
            }
        }.also { lengthFilter = it })
        editText.filters = filters.toTypedArray()

        // Tapping the tag icon opens the notice with agreedAuto false, so its result does not
        // change the checkbox.
        binding.root.requireViewById<View>(R.id.origin_tag_icon).setOnClickListener {
            showKnownNotice(false)
            ReportManager.reportEventWithData(
                event = "original_info_popup",
                data = mapOf(
                    "current_page" to "material_upload_page",
                    "action" to "show",
                    "enter_from" to "hover"
                ),
                owner = this@BaseAudioFragment
            )
        }

        // Reports the title before clearing it. The clear then runs through the filter and the
        // watcher, which hides the icon.
        icDelete.setOnClickListener {
            ReportManager.reportEventWithData(
                event = "material_title_delete",
                data = mapOf("title" to editText.text),
                owner = this@BaseAudioFragment
            )
            editText.setText("")
        }
        labelSettingView = binding.root.requireViewById(R.id.label_setting_view)

        originCheckBox = binding.root.requireViewById(R.id.checkBox)
        originCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (showOriginalTimer && isChecked) {
                showOriginalTimer = false
                showKnownNotice(true)
                ReportManager.reportEventWithData(
                    event = "original_info_popup",
                    data = mapOf(
                        "current_page" to "material_upload_page",
                        "action" to "show",
                        "enter_from" to "first_auto"
                    ),
                    owner = this@BaseAudioFragment
                )
            }
            // Mirrors the box into the bound media's selected flag on every change.
            publishEditViewModel.media?.selected = isChecked
            if (originChecked) {
                if (isChecked) {
                    ReportManager.reportEventWithData(
                        event = "original_mark_click",
                        data = mapOf("current_page" to "material_upload_page", "type" to "select"),
                        owner = this@BaseAudioFragment
                    )
                } else {
                    ReportManager.reportEventWithData(
                        event = "original_mark_click",
                        data = mapOf("current_page" to "material_upload_page", "type" to "cancel"),
                        owner = this@BaseAudioFragment
                    )
                }
            }
            originChecked = true
        }

        // Returning false lets the touch continue to child views after the keyboard is dismissed.
        binding.root.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                editText.hideKeyboardAndClearFocus()
            }
            false
        }
        labelSettingView.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                editText.hideKeyboardAndClearFocus()
            }
            false
        }

        // Posted so that edit.right is measured before the guide anchors to it. The guide shows
        // only while the fragment is user-visible, and the edit_guiding text takes priority over
        // the text-template one.
        binding.root.findViewById<View>(R.id.edit)?.let { edit ->
            edit.post {
                if ((showEditGuiding || showTextGuiding) && userVisibleHint) {
                    binding.root.findViewById<GuidingView>(R.id.guide_view)?.let {
                        it.setAnchor(edit, false, edit.right)
                        if (showEditGuiding) {
                            it.setGuidingText(resources.getString(R.string.edit_guiding))
                        } else {
                            it.setGuidingText(resources.getString(R.string.edit_guiding_text))
                        }
                        it.setOnGuidingViewClickListener(object : GuidingView.OnGuidingViewClickListener {
                            override fun onGuidingViewClick() {
                                showEditGuiding = false
                                showTextGuiding = false
                                it.dismiss()
                            }
                        })
                        it.show()
                    }
                }
            }
        }
    }

    /**
     * Adds the notice to the activity's label_setting_fragment container. With agreedAuto true,
     * the dismiss result sets the checkbox: not agreed unchecks it, and agreed also resets
     * originChecked so the next box change sends no click event.
     */
    fun showKnownNotice(agreedAuto: Boolean) {
        val fragment = KnownNoticeFragment(agreedAuto)

        requireActivity().supportFragmentManager.beginTransaction().run {
            add(R.id.label_setting_fragment, fragment)
            commit()

            fragment.onDismissListener = {
                knownNoticeFragment = null
                if (agreedAuto) {
                    originCheckBox.isChecked = fragment.agreed
                    if (fragment.agreed) {
                        originChecked = false
                    }
                }
            }

            knownNoticeFragment = fragment
        }
    }

    /**
     * Returns the string unchanged while its count is below maxLength. Otherwise it builds the
     * longest prefix that still fits, never splitting a pair flagged by isInvalidXmlChar. Example:
     * with maxLength 40 and 25 chars counting 2 each, it stops after 20 chars at 40 units.
     */
    private fun String.subChineseStr(maxLength: Int = 40): String {
        if (getGb18030Length() < maxLength) {
            return this
        }
        val builder = StringBuilder()
        val charArray = toCharArray()
        var index = 0
        while (index < charArray.size) {
            val isLow = charArray[index].isInvalidXmlChar()

            if (isLow) {
                // When isInvalidXmlChar holds, this char and the next are taken together and counted
                // as 4 units.
                if (builder.toString().getGb18030Length() + 4 > maxLength) {
                    return builder.toString()
                } else {
                    builder.append(charArray[index])
                    builder.append(charArray[index + 1])
                }
                index += 2
            } else {
                if (builder.toString()
                        .getGb18030Length() + charArray[index].toString().getGb18030Length() > maxLength
                ) {
                    return builder.toString()
                } else {
                    builder.append(charArray[index])
                }
                index += 1
            }
        }

        return builder.toString()
    }

    //下划线部分不计入长度
    fun CharSequence.countLength(): Int {
        // Only a SpannableStringBuilder is checked for spans. Any other CharSequence, including
        // other Spanned types, is counted whole.
        if (this !is SpannableStringBuilder) {
            return toString().getGb18030Length()
        }
        val sourceStr = toString()
        var length = sourceStr.getGb18030Length()
        val spans = this.getSpans(0, length, UnderlineSpan::class.java)
        // Subtracts each UnderlineSpan's own count from the total.
        for (span in spans) {
            val start = getSpanStart(span)
            val end = getSpanEnd(span)
            val underlineString = sourceStr.substring(start, end)
            length -= underlineString.getGb18030Length()
        }
        return length
    }

    /**
     * Follows the same SpannableStringBuilder-only rule as countLength, so an underline in any
     * other Spanned type gives false.
     */
    fun CharSequence.hasUnderlineSpan(): Boolean {
        if (this !is SpannableStringBuilder) {
            return false
        }
        return this.getSpans(0, this.length, UnderlineSpan::class.java).isNotEmpty()
    }

    /**
     * Every observer is tied to viewLifecycleOwner, so it is removed with the view and registered
     * again when the view is created anew.
     */
    private fun observeViewModel() {
        publishEditViewModel.text.observe(viewLifecycleOwner, Observer {
            // Compares first to avoid a loop: setText fires the watcher, which would push the same
            // text back to the view model.
            if (editText.text.toString() != publishEditViewModel.text.value) {
                editText.setText(publishEditViewModel.text.value)
            }
        })

        publishEditViewModel.confirmEvent.observe(viewLifecycleOwner, Observer {
            // Opens the label editor in the same container the notice uses, passing this edit view
            // model.
            if (it) {
                val labelSettingFragment =
                    LabelSettingFragment.newInstance(publishEditViewModel)
                requireActivity().supportFragmentManager
                    .beginTransaction()
                    .add(
                        R.id.label_setting_fragment,
                        labelSettingFragment
                    ).commit()

                ReportManager.reportEvent(
                    event = "hashtag_entrance_click",
                    owner = viewLifecycleOwner
                )
            }
        })

        publishEditViewModel.tagsLiveData.observe(viewLifecycleOwner, Observer {
            labelSettingView.setData(it)
        })

        // resetEvent, startEvent and clickEvent are forwarded to PublishViewModel as pick-more,
        // start-edit and remove-current.
        publishEditViewModel.resetEvent.observeAction(viewLifecycleOwner) {
            publishViewModel.onPickMoreMedia()
            ReportManager.reportEvent(
                event = "material_page_add",
                owner = this@BaseAudioFragment
            )
        }

        publishEditViewModel.startEvent.observeAction(viewLifecycleOwner) {
            publishViewModel.startEdit()
        }

        publishEditViewModel.clickEvent.observeAction(viewLifecycleOwner) {
            publishViewModel.removeCurrent()
            ReportManager.reportEvent("material_page_delete", this@BaseAudioFragment)
        }

        // editMedia is shared by all edit fragments; only the one whose media key matches adds
        // duration and passes non-null metadata to onSceneUpdated.
        publishViewModel.editMedia.observe(viewLifecycleOwner, Observer {
            if (publishEditViewModel.media?.key == it.key) {
                publishEditViewModel.accumulateDuration()
                val metadata = it.metadata
                if (metadata != null) {
                    onSceneUpdated(metadata)
                }
            }
        })
    }

    private fun bindMedia() {
        // Falls back to the argument media when media is null.
        publishEditViewModel.bind(bindLiveData, media ?: arguments?.getParcelable("media"))
        publishEditViewModel.media?.run {
            // The stored title is truncated to 40 units before it is shown, so the media and the
            // EditText hold the same text.
            title = title.subChineseStr()
            editText.setText(title)
            labelSettingView.setData(this.tags)
            originCheckBox.isChecked = publishEditViewModel.media?.selected ?: false

            // Report parameters are gathered in a coroutine, with file probing done in the
            // background context. Types that do not match get duration 0 and size 0x0. GIF
            // duration comes from DurationCache, while video and audio use VideoUtil.
            CoroutineUtils.launchCoroutine {
                ReportManager.putParam(
                    "material_format", File(path).extension,
                    this@BaseAudioFragment
                )
                val duration = when {
                    MimeTypes.isVideo(path) -> CoroutineUtils.withBackgroundContext { VideoUtil.getDuration(path) }
                    MimeTypes.isGif(path) -> CoroutineUtils.withBackgroundContext {
                        DurationCache.getDuration(path)
                    }
                    MimeTypes.isAudio(path) -> CoroutineUtils.withBackgroundContext {
                        VideoUtil.getDuration(path)
                    }
                    else -> 0L
                }
                ReportManager.putParam(
                    "material_duration", duration,
                    this@BaseAudioFragment
                )
                ReportManager.putParam(
                    "material_size", File(path).length(),
                    this@BaseAudioFragment
                )

                val size = if (MimeTypes.isVideo(path)) {
                    CoroutineUtils.withBackgroundContext { VideoUtil.getVideoSize(path) }
                } else if (MimeTypes.isImage(path)) {
                    CoroutineUtils.withBackgroundContext { ImageUtils.getImageSize(path) }
                } else Size(0, 0)

                ReportManager.putParam(
                    "resolution_width",
                    size.width,
                    this@BaseAudioFragment
                )
                ReportManager.putParam(
                    "resolution_height",
                    size.height,
                    this@BaseAudioFragment
                )
            }
        }
    }

    /**
     * Called from the editMedia observer with the matching item's timeline.
     */
    protected abstract fun onSceneUpdated(timeline: Timeline)

    override fun onDestroyView() {
        super.onDestroyView()
        AppLogger.log("BaseMediaPublishEditFragment", "onDestroyView: $mediaPath")
        viewCreated = false
        // The view goes back to viewCreator for reuse. The watcher and length filter are removed
        // so later edits on the reused view no longer reach this fragment.
        view?.let {
            viewCreator?.recycleView(javaClass.name, it)
            editText.removeTextChangedListener(textWatcher)
            // Compares with !== so only this fragment's filter is removed and any others stay.
            editText.filters = editText.filters.filter { f -> f !== lengthFilter }.toTypedArray()
        }
    }

    /**
     * Takes effect only if called before onCreateView.
     */
    fun setViewCreator(viewCreator: EditListener) {
        this.viewCreator = viewCreator
    }

    /**
     * Called first in onCreate, before anything reads publishEditViewModel.
     */
    abstract fun createViewModel(): MV

    abstract fun getLayoutId(): Int

    /**
     * Called by updateMedia after bindMedia has refreshed the media.
     */
    protected abstract fun loadDuration()

}
