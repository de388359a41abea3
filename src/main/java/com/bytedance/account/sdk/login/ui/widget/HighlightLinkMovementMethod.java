/*
 * Touch handling for link text in a TextView: each touch point is mapped to a character offset,
 * and the clickable span there is tinted with the pressed color and selected on down. On up, the
 * span's onClick fires and the normal link color returns. The normal color is also restored on
 * cancel, on a horizontal drag past the touch slop, or when the finger is off any link. The span
 * pressed on down is kept in pressedLink between events so that restorePressedLink can recolor it
 * later.
 */
package com.bytedance.account.sdk.login.ui.widget;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.bytedance.heycan.R;

public class HighlightLinkMovementMethod extends LinkMovementMethod {

    /**
     * Both colors use 0 as "not set", and onTouchEvent replaces a 0 with the resource color on the
     * first touch, so a fully transparent color cannot be passed in.
     */
    private int clickableColor;
    private int tipsColor;

    /**
     * View coordinates of the last ACTION_DOWN on a link; only downX is compared against the touch
     * slop on move.
     */
    private float downX;
    private float downY;

    /**
     * Span tinted by the last ACTION_DOWN, or null once its normal color has been restored.
     */
    private ClickableSpan pressedLink;

    private HighlightLinkMovementMethod(int clickableColor, int tipsColor) {
        this.clickableColor = clickableColor;
        this.tipsColor = tipsColor;
    }

    /**
     * Each call returns a new instance, since the press state is held per instance.
     */
    public static MovementMethod getInstance() {
        return getInstance(0, 0);
    }

    public static MovementMethod getInstance(@ColorInt int clickableColor, @ColorInt int tipsColor) {
        return new HighlightLinkMovementMethod(clickableColor, tipsColor);
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (clickableColor == 0) {
            clickableColor = widget.getContext().getResources().getColor(R.color.account_x_clickable_text_color);
        }
        if (tipsColor == 0) {
            tipsColor = widget.getContext().getResources().getColor(R.color.account_x_tips_text_color);
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_CANCEL) {
            restorePressedLink(buffer);
            Selection.removeSelection(buffer);
            return false;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts the view-relative point to layout coordinates by dropping the padding and
            // adding the scroll, so scrolled text maps correctly; e.g. x=50 with 10 px left
            // padding and scrollX 30 gives 70.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-length range returns the spans that cover the offset; when several do, only
            // the first is used.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // The click runs first, then the pressed tint is undone and the link gets the
                    // normal color again.
                    link[0].onClick(widget);
                    restorePressedLink(buffer);
                    buffer.setSpan(new ForegroundColorSpan(clickableColor), buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Selection.removeSelection(buffer);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                    pressedLink = link[0];
                    buffer.setSpan(new ForegroundColorSpan(tipsColor), buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                } else {
                    if (Math.abs(event.getX() - downX) > ViewConfiguration.get(widget.getContext()).getScaledTouchSlop()) {
                        buffer.setSpan(new ForegroundColorSpan(clickableColor), buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        Selection.removeSelection(buffer);
                        pressedLink = null;
                    }
                }
                // Returns true whenever the touch is over a link; touches off links, cancel and
                // other actions return false.
                return true;
            } else {
                restorePressedLink(buffer);
                Selection.removeSelection(buffer);
            }
        }
        return false;
    }

    private void restorePressedLink(Spannable buffer) {
        if (pressedLink != null) {
            int start = buffer.getSpanStart(pressedLink);
            int end = buffer.getSpanEnd(pressedLink);
            // getSpanStart and getSpanEnd return -1 when the span is no longer in this buffer, and
            // then no recolor is done.
            if (start >= 0 && end >= 0) {
                buffer.setSpan(new ForegroundColorSpan(clickableColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            pressedLink = null;
        }
    }
}
