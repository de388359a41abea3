/*
 * Shows a bottom-anchored, full-screen dialog for editing one profile text field, then hands the
 * result to ProfileEditViewModel. The constructor inflates the layout and looks up the views.
 * setupFields then fills the title, hint and starting text, wires the confirm and cancel buttons,
 * and calls attachInputHandlers only at its end. While the user types, the InputFilter rejects
 * pasted or typed chunks with invalid XML chars. The TextWatcher refreshes the counter and then
 * trims overlong text, removes newlines and drops leading spaces. Confirm repeats the length check
 * before calling the save method that matches the mode.
 */
package com.bytedance.heycan.account.edit

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.bytedance.heycan.R
import com.bytedance.heycan.account.dependency.AccountDependencies
import com.bytedance.heycan.diff.getGb18030Length
import com.bytedance.heycan.diff.hideKeyboardAndClearFocus
import com.bytedance.heycan.diff.isInvalidXmlChar
import com.bytedance.heycan.diff.showKeyboardAndRequestFocus
import com.bytedance.heycan.ui.dialog.MaskDialog
import com.bytedance.heycan.util.KeyboardHeightProvider

/**
 * Edits one profile field: mode 0 the nickname, any other mode the summary. initialText is the
 * starting text.
 */
class EditProfileDialog(context: Context, val mode: Int,
                                 private val initialText: String,
                                 val viewModel: ProfileEditViewModel) : MaskDialog(context, R.style.dialog_bottom) {

    private var editText: EditText? = null
    private var countText: TextView? = null
    private var cancelButton: View? = null
    private var rootView: View? = null
    private var titleView: TextView? = null

    private var confirmButton: View? = null
    /**
     * Limit in halved getGb18030Length units. setupFields sets it to 18 for the nickname and 30 for
     * the summary.
     */
    private var maxLength = 18

    /**
     * Both animations are nulled, and the window is stretched to MATCH_PARENT with ADJUST_RESIZE
     * so the layout shrinks when the keyboard opens. setDimAmount(0f) turns off the window's own
     * dimming.
     */
    init {
        enterAnimation = null
        exitAnimation = null
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        setContentView(R.layout.fragment_profile_edit)
        editText = findViewById<EditText>(R.id.editText)
        countText = findViewById<TextView>(R.id.countText)
        cancelButton = findViewById<View>(R.id.tvCancel)
        confirmButton = findViewById<View>(R.id.tvConfirm)
        rootView = findViewById<View>(R.id.rootView)
        titleView = findViewById<TextView>(R.id.title)
        // setupFields must run after every findViewById here because it reads all of these views;
        // a view that is not found stays null, and the ?. calls skip it.
        setupFields()
        window?.let {
            it.setDimAmount(0f)
            it.setGravity(Gravity.BOTTOM)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            it.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
    }


    private fun setupFields() {
        // mode 0 edits the nickname, any other mode edits the summary
        titleView?.let {
            it.text = if (mode == 0) context.resources.getString(R.string.nickname)
            else context.resources.getString(R.string.summary)
        }

        val hintRes = if (mode == 0) R.string.profile_edit_enter_nick
        else R.string.summary_hint

        editText?.setMinLines(if (mode == 0) 1 else 5)
        editText?.setHint(hintRes)
        // The text is set before attachInputHandlers attaches the filter and the watcher, so the
        // starting text is neither filtered nor trimmed.
        editText?.setText(initialText)
        editText?.showKeyboardAndRequestFocus()
        // Puts the cursor after the last char of the starting text.
        editText?.let {
            it.setSelection(it.text?.length ?: 0)
        }
        maxLength = if (mode == 0) 18 else 30
        // The counter shows half of getGb18030Length, rounded down by integer division: a text
        // whose length is 5 shows 2/18 in nickname mode.
        countText?.text = "${initialText.getGb18030Length() / 2}/$maxLength"
        confirmButton?.setOnClickListener {
            val str = editText?.text?.toString() ?: ""
            // Uses the same halved measure as the counter. With maxLength 18, a getGb18030Length
            // of 37 gives 18 and passes, while 38 gives 19 and is refused with a toast.
            if (str.getGb18030Length() / 2> maxLength) {
                AccountDependencies.instance.toast(context, context.resources.getString(R.string.profile_content_over_length))
                return@setOnClickListener
            }
            // Only the nickname path refuses empty text; an empty summary still reaches
            // saveSummary.
            if (mode == 0) {
                if (str.isEmpty()) {
                    AccountDependencies.instance.toast(context, context.resources.getString(R.string.profile_edit_empty))
                } else {
                    viewModel.saveNickname(str)
                }
            } else {
                viewModel.saveSummary(str)
            }
        }
        cancelButton?.setOnClickListener {
            dismiss()
        }
        attachInputHandlers()

        // Each time the provider reports the keyboard open, rootView slides up.
        rootView?.let {
            KeyboardHeightProvider(it).addListener(KeyboardAnimator(it))
        }
    }


    private fun attachInputHandlers() {
        // Drops the whole inserted chunk and toasts when any of its chars passes isInvalidXmlChar.
        // Otherwise the source is kept as it is.
        editText?.filters = arrayOf(object : InputFilter {
            override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence {
                if (source != null) {
                    for (i in 0 until source.length) {
                        if (source[i].isInvalidXmlChar()) {
                            AccountDependencies.instance.toast(context, context.resources.getString(R.string.profile_emoji_forbidden))
                            return ""
                        }
                    }
                }
                // A null source is treated as an empty insertion.
                return source ?: ""
            }
        })
        editText?.addTextChangedListener(object : TextWatcher {
            // Runs on every change, including the ones afterTextChanged makes through setText, so
            // the counter follows each trim.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val str = "" + s
                countText?.text = "${str.getGb18030Length() / 2}/$maxLength"
            }

            override fun afterTextChanged(editable: Editable?) {
                var str = editable?.toString() ?: ""
                editText?.let {
                    // Cuts one trailing char per step until the halved length fits. With maxLength
                    // 18 and 20 chars of length 2 each, 40/2 = 20, so two chars are cut.
                    if (str.getGb18030Length() / 2 > maxLength) {
                        while (str.getGb18030Length() / 2 > maxLength) {
                            str = str.substring(0, str.length - 1)
                        }
                        // The selection is clamped to the shortened text so setSelection never
                        // gets an index past its end.
                        val oldSelectionStart = it.selectionStart
                        val oldSelectionEnd = it.selectionEnd
                        val newSelectionStart = Math.min(str.length, oldSelectionStart)
                        val newSelectionEnd = Math.min(str.length, oldSelectionEnd)
                        // setText fires this watcher again; on that pass the text fits, so the
                        // newline and leading-space checks run then.
                        it.setText(str)
                        it.setSelection(Math.min(newSelectionStart, it.length()),
                                Math.min(newSelectionEnd, it.length()))
                    } else if (str.contains("\n")) {
                        // Every newline is removed and the keyboard hidden, so pressing Enter
                        // closes the keyboard instead of adding a line.
                        it.setText(str.replace("\n", ""))
                        it.hideKeyboardAndClearFocus()
                    } else if (str.startsWith(" ")) {
                        // Text made only of whitespace is cleared. Otherwise one leading char is
                        // cut and the selection moves back one: "  ab" with cursor 4 becomes " ab"
                        // with cursor 3, and the re-fired watcher then cuts the next space.
                        if (str.isBlank()) {
                            it.setText("")
                        } else {
                            val subString = str.substring(1)
                            val oldSelectionStart = it.selectionStart
                            val oldSelectionEnd = it.selectionEnd
                            val newSelectionStart = Math.min(subString.length, Math.max(0, oldSelectionStart - 1))
                            val newSelectionEnd = Math.min(subString.length, Math.max(0, oldSelectionEnd - 1))
                            it.setText(subString)
                            it.setSelection(Math.min(newSelectionStart, it.length()),
                                    Math.min(newSelectionEnd, it.length()))
                        }
                    } else {
                        // setText is called only when the field differs from str, so an unchanged
                        // text does not fire the watcher again.
                        if (it.text.toString() != str) {
                            it.setText(str)
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })
    }

    override fun dismiss() {
        super.dismiss()
        // Hides the soft keyboard through editText's window token after the dialog closes; if
        // editText is null, the token passed is null.
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(editText?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * Plays MaskDialog's slide-up animation on the dialog root for 75 ms; fillAfter keeps the root
     * at the animation's end position.
     */
    private class KeyboardAnimator(private val mRootView: View) : KeyboardHeightProvider.KeyboardListener {

        override fun onKeyboardOpened(keyboardHeightInPx: Int) {
            val inAnim = MaskDialog.createSlideUpAnimation()
            inAnim.duration = 75
            inAnim.fillAfter = true
            mRootView.startAnimation(inAnim)
        }

        override fun onKeyboardClosed() {
        }
    }

    companion object

}
