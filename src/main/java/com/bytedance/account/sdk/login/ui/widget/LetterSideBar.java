/*
 * Splits the view's height into equal rows, one per letter, and draws each letter centered, with
 * the selected row in its own color. A touch maps its y position to a row. The callback fires when
 * the row changes, and once more on lift or cancel; showTip is true while the finger is down.
 * setCurrentSelectIndex marks a letter from outside without firing the callback.
 */
package com.bytedance.account.sdk.login.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of index letters; touching one reports it, and the list can mark the current one.
 */
public class LetterSideBar extends View {

    public interface OnStrSelectCallBack {
        void onStrSelect(int index, float y, String value, boolean showTip);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> letters = new ArrayList<>();
    private int textColor = Color.GRAY;
    private int selectedTextColor = Color.BLACK;
    private int selectedIndex = -1;
    private OnStrSelectCallBack callBack;

    public LetterSideBar(Context context) {
        this(context, null);
    }

    public LetterSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12sp converted to pixels by scaledDensity, so the size follows the user's font scale.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setLetters(List<String> letters) {
        // Null becomes an empty list, so itemHeight, indexOf and onDraw never dereference null.
        this.letters = letters != null ? letters : new ArrayList<String>();
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        invalidate();
    }

    public void setCurrentSelectIndex(String value) {
        // indexOf gives -1 for a letter not in the list, which highlights no row.
        selectedIndex = letters.indexOf(value);
        invalidate();
    }

    public void setOnStrSelectCallBack(OnStrSelectCallBack callBack) {
        this.callBack = callBack;
    }

    private float itemHeight() {
        // An empty list gives 0, which avoids dividing by zero. For example, a height of 520 with
        // 26 letters gives 20px rows.
        return letters.isEmpty() ? 0 : (float) getHeight() / letters.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(i == selectedIndex ? selectedTextColor : textColor);
            // The baseline is the row's center plus a third of the text size, to center the glyph
            // vertically. Row 2 of 20px rows with 36px text gives 40 + 10 + 12 = 62.
            canvas.drawText(letters.get(i), getWidth() / 2f, h * i + h / 2 + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float h = itemHeight();
        // With no letters, or before layout, the touch is declined so it passes on.
        if (h <= 0) {
            return false;
        }
        // Clamped so a drag past either end still selects the first or last letter. With 26 rows
        // of 20px, y = -5 gives 0, and y = 600 gives 30, clamped to 25.
        int index = Math.max(0, Math.min(letters.size() - 1, (int) (event.getY() / h)));
        boolean up = event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL;
        // Moves within the same row are ignored. Lift and cancel always report, with showTip
        // false.
        if (index != selectedIndex || up) {
            selectedIndex = index;
            invalidate();
            if (callBack != null) {
                callBack.onStrSelect(index, event.getY(), letters.get(index), !up);
            }
        }
        return true;
    }
}
