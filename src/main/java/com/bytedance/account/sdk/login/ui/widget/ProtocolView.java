/*
 * Builds its two children in code, a CheckBox then a TextView in one horizontal row, with the box
 * hidden at first. The protocol-text setters pass straight to the TextView. isProtocolUnchecked
 * shows its tip only while the box is visible, and dismissPopupWindow hides it.
 */
package com.bytedance.account.sdk.login.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The agreement line of a page: an optional check box and the protocol text. While the box is
 * shown and unchecked, isProtocolUnchecked shows the hint in a TipsPopupWindow.
 */
public class ProtocolView extends LinearLayout {

    private final CheckBox checkBox;
    private final TextView protocolText;
    private boolean shouldDisplayCheckBox;
    private String popupWindowText;
    private TipsPopupWindow popupWindow;

    public ProtocolView(Context context) {
        this(context, null);
    }

    public ProtocolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        checkBox = new CheckBox(context);
        protocolText = new TextView(context);
        addView(checkBox);
        addView(protocolText);
        // Starts hidden, so isProtocolUnchecked returns false until the box is shown.
        setShouldDisplayCheckBox(false);
    }

    public void setShouldDisplayCheckBox(boolean display) {
        shouldDisplayCheckBox = display;
        // GONE takes the box out of layout, giving the text the whole row.
        checkBox.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    public void setCheckProtocolSelector(Drawable selector) {
        // Null keeps the current button drawable.
        if (selector != null) {
            checkBox.setButtonDrawable(selector);
        }
    }

    public void setPopupWindowText(String text) {
        popupWindowText = text;
    }

    public void setProtocolHighlightColor(int color) {
        protocolText.setHighlightColor(color);
    }

    public void setProtocolText(CharSequence text) {
        protocolText.setText(text);
    }

    public CharSequence getProtocolText() {
        return protocolText.getText();
    }

    public void setProtocolMovementMethod(MovementMethod method) {
        // Clickable spans such as ProtocolClickSpan only get clicks once a movement method like
        // LinkMovementMethod is set.
        protocolText.setMovementMethod(method);
    }

    public void setProtocolTextColor(int color) {
        protocolText.setTextColor(color);
    }

    public boolean isProtocolUnchecked() {
        if (shouldDisplayCheckBox && !checkBox.isChecked()) {
            // The popup is built once, with the text set at that moment. A later
            // setPopupWindowText does not change a popup that already exists.
            if (popupWindow == null) {
                popupWindow = new TipsPopupWindow(getContext(), popupWindowText, true);
            }
            // Anchored at the box with no offset. Returning true means the box is unchecked and
            // the tip was shown.
            popupWindow.showAt(checkBox, 0, 0);
            return true;
        }
        return false;
    }

    public void dismissPopupWindow() {
        // Only a popup that was built and is still showing gets dismissed.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
