/*
 * Moves focus and the soft keyboard together for an EditText, with extra names that forward to the
 * same two functions.
 */
package com.bytedance.heycan.diff

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

fun EditText.clearFocusAndHideInputMethod() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    // HIDE_NOT_ALWAYS leaves a keyboard shown with SHOW_FORCED in place, and the window token ties
    // the request to this field's window.
    imm?.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    clearFocus()
}

fun EditText.requestFocusAndShowInputMethod() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    // The keyboard is asked for once the field has the focus; flag 0 asks without forcing it.
    requestFocus()
    imm?.showSoftInput(this, 0)
}

fun EditText.hideKeyboardAndClearFocus() = clearFocusAndHideInputMethod()

@JvmName("hideKeyboardAndClearFocusOf")
fun hideKeyboardAndClearFocus(editText: EditText) = editText.clearFocusAndHideInputMethod()

fun EditText.showKeyboardAndRequestFocus() = requestFocusAndShowInputMethod()
