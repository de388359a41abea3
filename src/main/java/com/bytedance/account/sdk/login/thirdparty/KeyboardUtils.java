/*
 * Wraps InputMethodManager calls so that a null context, a missing service or no focused view
 * turns each call into a no-op. Only an Activity context yields a focused view, so with any other
 * context hideKeyboard and the one-argument showKeyboard do nothing.
 */
package com.bytedance.account.sdk.login.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for the focused view of a page.
 */
public class KeyboardUtils {

    public static void hideKeyboard(Context context) {
        InputMethodManager imm = manager(context);
        View focus = focusedView(context);
        if (imm != null && focus != null) {
            // Flags 0: the keyboard is hidden without any hide conditions.
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Context context) {
        showKeyboard(context, focusedView(context));
    }

    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = manager(context);
        if (imm != null && view != null) {
            // showSoftInput acts on the focused view, so focus is requested first; SHOW_IMPLICIT
            // lets the system decline.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private static InputMethodManager manager(Context context) {
        return context == null ? null : (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private static View focusedView(Context context) {
        if (context instanceof Activity) {
            return ((Activity) context).getCurrentFocus();
        }
        return null;
    }
}
