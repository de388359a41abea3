/*
 * Drives a text-editing screen inside a larger editor: user actions on the text panel flow from
 * TextEditorViewModel through the FontSelectionCallback here into signals on the activity-wide
 * EditorViewModel, while selection and edit requests coming back from EditorViewModel are written
 * into the EditText. All setup happens in onCreateView, where observeData runs before initViews,
 * and initViews hands the callback and onConfirm to the view model. panelExpanded is the shared
 * switch: confirming and a cleared selection expand it, while menu actions and edit requests
 * collapse it. Keyboard visibility is tracked between onResume and onStop.
 */
package com.bytedance.heycan.editor.text

import android.animation.ObjectAnimator
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import androidx.activity.OnBackPressedCallback
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.bytedance.heycan.R
import com.bytedance.heycan.editor.EditorViewModel
import com.bytedance.heycan.editor.binding.FragmentTextEditorBinding
import com.bytedance.heycan.editor.effect.EffectDownloadManager
import com.bytedance.heycan.ui.dp
import com.bytedance.heycan.ui.util.BaseActivity
import com.bytedance.heycan.ui.util.bottomInsetLiveData
import com.bytedance.heycan.util.KeyboardUtil
import com.bytedance.heycan.util.report.ReportManager

/**
 * Instances are made through create(editable); the flag is kept in the arguments, so a fragment
 * the system re-creates has it too, and ends up in textModel.enabled in initViews.
 */
class TextEditorFragment : Fragment() {
    val editable: Boolean
        get() = requireArguments().getBoolean("editable")

    /**
     * Scoped to this fragment, so each fragment instance keeps its own text state.
     */
    private val textModel by lazy {
        ViewModelProvider(this).get(TextEditorViewModel::class.java)
    }

    /**
     * Scoped to the activity, so its state is shared beyond this fragment; this is the channel the
     * fragment uses to talk to the rest of the editor.
     */
    private val editorModel by lazy {
        ViewModelProvider(requireActivity()).get(EditorViewModel::class.java)
    }

    companion object {
        fun create(editable: Boolean) = TextEditorFragment().apply {
            arguments = Bundle().apply { putBoolean("editable", editable) }
        }
    }

    /**
     * Set in onCreateView; the callbacks and listeners below read it, so they must not run before
     * the view exists.
     */
    lateinit var dataBinding: FragmentTextEditorBinding

    /**
     * Receives the events TextEditorViewModel forwards from its menu, play and confirm handlers.
     */
    private val editorCallback = object : FontSelectionCallback {
        override fun onReset() {
            KeyboardUtil.hideSoftInput(requireContext())
        }

        override fun onStateChanged(isPlaying: Boolean) {
            // The play state is forwarded to playing, and the "action" param is set before the
            // click event is reported so the event carries it.
            editorModel.playing.dispatchValue(isPlaying)
            if (!isPlaying) {
                ReportManager.putParam("action", "pause")
            } else {
                ReportManager.putParam("action", "play")
            }
            ReportManager.reportEvent("edit_play_click", requireActivity())
        }

        // Index 1 starts a new text only when nothing is selected, and also clears the font
        // highlight; with a selection it does nothing. Indexes 2 to 4 act on the current selection
        // and show a toast when there is none. Any other index does nothing.
        override fun onIndexChanged(index: Int) {
            when (index) {
                1 -> {
                    if (textModel.hasSelection.value == false) {
                        textModel.panelExpanded.value = false
                        editorModel.newTextClicked.dispatchValue(true)
                        textModel.fontListPresenter.fontAdapter.setSelectedEffectId(null)
                    }
                }
                2 -> {
                    if (textModel.hasSelection.value == true) {
                        textModel.panelExpanded.value = false
                        ReportManager.putParam("function", "edit")
                        ReportManager.putParam("type", "panel")
                        ReportManager.reportEvent("text_editor_click", requireActivity())
                    } else {
                        ToastHelper.showToast(requireContext().resources.getString(R.string.radio_edit), requireContext())
                    }
                }
                3 -> if (textModel.hasSelection.value == true) {
                    editorModel.copyClicked.dispatchValue(true)
                } else {
                    ToastHelper.showToast(requireContext().resources.getString(R.string.radio_copy), requireContext())
                }
                4 -> if (textModel.hasSelection.value == true) {
                    editorModel.deleteClicked.dispatchValue(true)
                } else {
                    ToastHelper.showToast(requireContext().resources.getString(R.string.radio_delete), requireContext())
                }
            }
        }
    }

    /**
     * Keeps editorModel and visibleState in step with the soft keyboard, and switches the text
     * colour between the highlight and hint colours.
     */
    private val keyboardListener = object : KeyboardUtil.KeyboardVisibilityListener() {
        override fun onVisibilityChanged(visible: Boolean) {
            editorModel.keyboardVisible.dispatchValue(visible)
            textModel.setVisible(visible)
            if (visible) {
                dataBinding.editor.setTextColor(context!!.resources.getColor(R.color.text_high_light_color))
            } else {
                // Hiding the keyboard with no text confirms at once, which expands the panel and
                // sends the empty string to confirmedText.
                if (textModel.currentText.isEmpty()) {
                    onConfirm()
                }
                dataBinding.editor.setTextColor(context!!.resources.getColor(R.color.text_hint_color))
                dataBinding.editor.clearFocus()
            }
        }
    }

    /**
     * Because observeData runs first, the selection and edit-request observers are registered
     * before the view model is attached in initViews.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dataBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_text_editor, container, false)
        dataBinding.setViewModel(textModel)
        // Ties binding updates to the view lifecycle rather than the fragment's, so they stop when
        // the view is destroyed.
        dataBinding.lifecycleOwner = viewLifecycleOwner
        observeData()
        initViews()
        return dataBinding.root
    }

    private fun initViews() {
        dataBinding.setViewModel(textModel)
        textModel.attach(editorCallback, requireActivity())
        val adapter = textModel.fontListPresenter.fontAdapter
        dataBinding.fontList.adapter = adapter
        // Four spans per row; the adapter's spanSizeLookup decides how many of them each item
        // takes.
        val childCount = 4
        val layoutManager = GridLayoutManager(requireContext(), childCount)
        layoutManager.spanSizeLookup = adapter.spanSizeLookup
        dataBinding.fontList.layoutManager = layoutManager
        // Font picks in the adapter go straight to editorModel.selectedEffect.
        adapter.selectListener = editorModel.selectedEffect
        // The view model calls this from confirm(), so its confirm path ends in onConfirm below.
        textModel.confirmAction = ::onConfirm
        textModel.enabled = editable
        // Two lines while the keyboard is up, one line otherwise.
        textModel.visibleState.observe(viewLifecycleOwner, Observer { visible: Boolean ->
            if (visible) {
                dataBinding.editor.setMaxLines(2)
            } else {
                dataBinding.editor.setMaxLines(1)
            }
        })
        // panelCollapsed always gets the opposite of panelExpanded. Expanding slides editArea down by
        // 300 dp over 300 ms, and collapsing slides it back to 0.
        textModel.panelExpanded.observe(viewLifecycleOwner, Observer<Boolean> {
            editorModel.panelCollapsed.dispatchValue(!it)
            if (it) {
                ObjectAnimator.ofFloat(dataBinding.editArea, "translationY", dp(300).toFloat()).setDuration(300).start()
            } else {
                ObjectAnimator.ofFloat(dataBinding.editArea, "translationY", 0f).setDuration(300).start()
            }
        })
        // Registered against viewLifecycleOwner, so it is removed along with the view. It is
        // created enabled and consumes back presses; it confirms only while the panel is
        // collapsed, and with the panel expanded the press does nothing.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (textModel.panelExpanded.value == false) {onConfirm()}
            }
        })
        // Scroll the content so the edit view stays above the soft keyboard
        dataBinding.root.viewTreeObserver.addOnGlobalLayoutListener(OnGlobalLayoutListener {
            val rect = Rect()
            // A null bottom inset counts as 0.
            val keyH = (requireActivity() as BaseActivity).bottomInsetLiveData.value ?: 0
            dataBinding.root.getWindowVisibleDisplayFrame(rect)
            // For example, a root view 2000 px tall, a visible frame ending at 1200 and a 60 px
            // bottom inset give 2000 - 1200 - 60 = 740.
            val keyboardHeight = dataBinding.root.rootView.height - rect.bottom - keyH
            // A gap of 100 px or less counts as no keyboard, and the content scrolls back to the
            // top.
            if (keyboardHeight > 100) {
                // Scrolls by the keyboard height plus the amount editView is taller than editArea;
                // for example 740 with editView 200 and editArea 150 gives 740 + 200 - 150 = 790.
                dataBinding.root.scrollTo(0, keyboardHeight + dataBinding.editView.height - dataBinding.editArea.height)
            } else {
                dataBinding.root.scrollTo(0, 0)
            }
        })
    }

    /**
     * Expands the panel and publishes the current text, which may be empty or blank. Called from
     * the back press, from the keyboard closing with no text and from the view model's confirm().
     */
    fun onConfirm() {
        textModel.panelExpanded.value = true
        editorModel.confirmedText.dispatchValue(textModel.currentText)
    }

    override fun onResume() {
        // Attached on resume and detached on stop, so keyboard changes are not reported while the
        // fragment is stopped.
        keyboardListener.attach(dataBinding.root)
        super.onResume()
    }

    override fun onStop() {
        keyboardListener.detach()
        super.onStop()
    }

    private fun observeData() {
        EffectDownloadManager.initialize(requireContext())
        editorModel.textSelection.observe(viewLifecycleOwner, Observer<Pair<String?, String?>> { state: Pair<String?, String?> ->
            val visible = state.first != null
            textModel.hasSelection.value = visible
            if (visible) {
                // suppressCallback is raised around setText so this programmatic change updates
                // currentText without echoing back through textEvents into typedText.
                textModel.suppressCallback = true
                dataBinding.editor.setText(state.first)
                // first is non-null in this branch, so the cursor goes to the end of the loaded
                // text.
                dataBinding.editor.setSelection(state.first!!.length)
                textModel.suppressCallback = false
                textModel.fontListPresenter.fontAdapter.setSelectedEffectId(state.second)
            }
            if (!visible) {
                // If the keyboard is up when the selection is cleared, onReset hides it; in either
                // case the panel expands.
                if (textModel.visibleState.value == true) {
                    editorCallback.onReset()
                }
                textModel.panelExpanded.value = true
            }
        })
        // An edit request collapses the panel, marks the text as selected and loads it without
        // echoing into typedText. The Boolean asks for the keyboard, which is opened only when it
        // is not already visible.
        editorModel.editTextRequest.observe(viewLifecycleOwner, Observer<Pair<String, Boolean>> { state: Pair<String, Boolean> ->
            textModel.panelExpanded.value = false
            textModel.hasSelection.value = true
            textModel.suppressCallback = true
            dataBinding.editor.setText(state.first ?: "")
            dataBinding.editor.setSelection(state.first?.length ?: 0)
            textModel.suppressCallback = false
            if (textModel.visibleState.value == false && state.second) {
                dataBinding.editor.requestFocus()
                KeyboardUtil.showSoftInput(requireContext())
            }
        })
        // User edits arrive here from onTextChanged and go on to typedText; programmatic setText
        // calls are kept out by suppressCallback.
        textModel.textEvents.observe(viewLifecycleOwner, Observer { text: String -> editorModel.typedText.dispatchValue(text) })
        // playing and trimPreviewPlaying both feed keyboardState through postValue, so the update lands
        // on a later main-thread pass.
        editorModel.playing.observe(viewLifecycleOwner, Observer { visible: Boolean -> textModel.keyboardState.postValue(visible) })
        editorModel.trimPreviewPlaying.observe(viewLifecycleOwner, Observer { visible: Boolean -> textModel.keyboardState.postValue(visible) })
    }

    /**
     * Returns a fixed tag in place of the default object description.
     */
    override fun toString(): String {
        return "text_editor"
    }


}
