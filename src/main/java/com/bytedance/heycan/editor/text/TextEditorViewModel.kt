/*
 * Holds the text panel's state and turns layout events into calls on a FontSelectionCallback,
 * which must be set through attach before menu, play or confirm events can reach it. onTextChanged
 * keeps currentText current and emits it on textEvents unless suppressCallback is set. confirm
 * chooses between hiding the keyboard and running confirmAction, based on visibleState and whether
 * the text has content.
 */
package com.bytedance.heycan.editor.text

import android.text.Editable
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bytedance.heycan.ui.event.SingleLiveEvent
import com.bytedance.heycan.util.report.ReportManager

class TextEditorViewModel : ViewModel() {
    private var callback: FontSelectionCallback? = null

    lateinit var lifecycleOwner: LifecycleOwner

    var confirmAction: (() -> Unit)? = null

    @JvmField
    var enabled: Boolean = false

    /**
     * Raised by the host around programmatic text changes so that they are not emitted on
     * textEvents.
     */
    var suppressCallback = false

    var fontListPresenter = FontListPresenter()

    private val _visibleState = MutableLiveData(false)

    val visibleState: MutableLiveData<Boolean>
        get() = _visibleState

    @JvmField
    val panelExpanded = MutableLiveData(false)

    @JvmField
    val hasSelection = MutableLiveData(false)

    @JvmField
    val keyboardState = MutableLiveData(false)

    var currentText = ""

    /**
     * Carries user-typed text; the fragment forwards each value to typedText.
     */
    val textEvents: SingleLiveEvent<String> = SingleLiveEvent()

    fun attach(callback: FontSelectionCallback, lifecycleOwner: LifecycleOwner) {
        this.fontListPresenter.attach(this, lifecycleOwner)
        this.lifecycleOwner = lifecycleOwner
        this.callback = callback
    }

    fun onTextChanged(s: Editable) {
        currentText = s.toString()
        if (!suppressCallback) {
            textEvents.dispatchValue(currentText)
        }

        // The report param is updated on every change, whether suppressed or not.
        ReportManager.putParam("text_input", currentText)
    }

    fun onMenuClick(number: Int) {
        callback?.onIndexChanged(number)
    }

    fun onPlayStateChanged(state: Boolean) {
        callback?.onStateChanged(state)
    }

    /**
     * For example, text "hi" with the keyboard up hides the keyboard and reports an input event,
     * while with the keyboard down it confirms and reports the effect-select event. Empty or blank
     * text confirms and hides the keyboard whatever the keyboard state.
     */
    fun confirm() {
        if (currentText.isNotEmpty() && !currentText.isBlank()) {
            if (visibleState.value == true) {
                callback?.onReset()
                ReportManager.reportEvent("text_editor_text_input", lifecycleOwner)
            } else {
                confirmAction?.invoke()

                val map = mapOf("action" to "confirm")
                ReportManager.reportEventWithData("text_editor_text_effect_select", map, lifecycleOwner)
            }
        } else {
            confirmAction?.invoke()
            callback?.onReset()
        }
    }

    fun setVisible(visible: Boolean) {
        visibleState.value = visible
    }
}
