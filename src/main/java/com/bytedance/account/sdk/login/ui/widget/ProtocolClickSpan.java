/*
 * Passes span clicks to the given listener, doing nothing when it is null, and removes the
 * underline.
 */
package com.bytedance.account.sdk.login.ui.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable span of the protocol text, drawn without an underline.
 */
public class ProtocolClickSpan extends ClickableSpan {
    private final View.OnClickListener listener;

    public ProtocolClickSpan(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Without a super call, ClickableSpan's default link coloring is skipped too, so the span
        // keeps the surrounding text color.
        ds.setUnderlineText(false);
    }
}
