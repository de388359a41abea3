/*
 * Shows a verification code as a row of single-character EditText cells, one per code position,
 * inside this LinearLayout. The constructor reads the style attributes, builds the cells, and
 * routes each cell's text, key, focus and touch events back to this layout. Pasted text is spread
 * across empty cells by distributeText(), and focus is kept on the first empty cell. Delete clears
 * the last filled cell, and once the last cell is filled the whole string goes to
 * CodeCompleteListener. pendingComplete is set whenever an empty cell is found or a cell is
 * cleared, and it lets the complete callback fire once per fill.
 */
package com.bytedance.account.sdk.login.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bytedance.account.sdk.login.thirdparty.AccountLogger;
import com.bytedance.account.sdk.login.thirdparty.CommonUtils;
import com.bytedance.account.sdk.login.thirdparty.KeyboardUtils;
import com.bytedance.heycan.R;

import java.lang.reflect.Field;

/**
 * 验证码输入布局
 */
public class CodeInputLayout extends LinearLayout implements
        TextWatcher,
        View.OnFocusChangeListener,
        View.OnKeyListener,
        View.OnTouchListener {
    /**
     * Number of cells. It is always positive: the constructor falls back to the default resource
     * when the attribute is zero or negative, and setCodeNumber() ignores non-positive values.
     */
    private int codeLength;
    private CodeCompleteListener completeListener;
    private TextChangeListener changeListener;
    private int textColor;
    private float textSize;
    /**
     * Preferred cell width in px, set by updateCellWidth(). layoutCells() lowers it when the
     * measured width cannot fit codeLength cells, and the lower value is kept for later passes.
     */
    private int cellWidth;
    /**
     * Arms notifyComplete(). It is set whenever focus lands on an empty cell or a cell is cleared,
     * and it is reset when the complete callback runs.
     */
    private boolean pendingComplete;
    private int cellBackground;
    private int cursorDrawable;
    private InputType inputType;

    public CodeInputLayout(Context context) {
        this(context, null);
    }

    public CodeInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                new int[]{R.attr.et_bg, R.attr.et_cursor, R.attr.et_inputType, R.attr.et_number, R.attr.et_text_color,
                R.attr.et_text_size});
        // 下标对应上面数组中属性的位置
        codeLength = typedArray.getInteger(3, getResources().getInteger(R.integer.x_account_default_sms_code_length));
        if (codeLength <= 0) {
            codeLength = context.getResources().getInteger(R.integer.x_account_default_sms_code_length);
        }
        // The et_inputType value is taken as an ordinal of InputType, so the XML values must
        // follow the enum order NUMBER, NUMBER_PASSWORD, TEXT, TEXT_PASSWORD, PHONE.
        int xmlType = typedArray.getInt(2, InputType.NUMBER.ordinal());
        inputType = InputType.values()[xmlType];
        textColor = typedArray.getColor(4, Color.BLACK);
        // The 24 fallback is in px, because setupCell() applies textSize with COMPLEX_UNIT_PX.
        textSize = typedArray.getDimension(5, 24);
        cellBackground = typedArray.getResourceId(0, android.R.color.transparent);
        cursorDrawable = typedArray.getResourceId(1, R.drawable.account_x_cursor_input);
        updateCellWidth(context);
        typedArray.recycle();
        // Touches on the layout itself also go to onTouch(), which focuses the first empty cell.
        setOnTouchListener(this);
        createCells();
    }

    /**
     * Cells get 60dp for codes of up to 4 characters, 40dp for 5 or 6, and 30dp beyond that. For
     * example, an 8-character code starts at 30dp per cell.
     */
    private void updateCellWidth(Context context) {
        if (codeLength <= 4) {
            cellWidth = (int) (CommonUtils.dp2px(context, 60));
        } else if (codeLength <= 6) {
            cellWidth = (int) (CommonUtils.dp2px(context, 40));
        } else {
            cellWidth = (int) (CommonUtils.dp2px(context, 30));
        }
    }

    private void createCells() {
        for (int i = 0; i < codeLength; i++) {
            EditText editText = new EditText(getContext());
            // 设置 item
            setupCell(editText, i);
            // add 到 LinearLayout
            addView(editText);
        }
    }

    private void setupCell(EditText editText, int id) {
        // 设置 item 布局
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置 style 基本样式
        params.gravity = Gravity.BOTTOM;
        editText.setLayoutParams(params);
        // 设置 id
        editText.setId(id);
        editText.setGravity(Gravity.CENTER);
        editText.setTextColor(textColor);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        editText.setMaxLines(1);
        // Whatever the input type, each cell keeps only ASCII letters and digits from any text
        // entered into it.
        editText.setFilters(new InputFilter[]{new DigitsOnlyFilter()});
        editText.setPadding(0,0,0,(int) CommonUtils.dp2px(getContext(), 8));
        // 光标不可见
        editText.setCursorVisible(false);
        editText.setBackgroundResource(cellBackground);
        // The cursor is hidden here, but moveFocusToNext() and deleteLast() make it visible on the
        // cell that receives focus.
        setCursorDrawable(editText, cursorDrawable);
        // The default branch covers PHONE, the one enum value not listed.
        switch (inputType) {
            case NUMBER:
                editText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
                break;
            case NUMBER_PASSWORD:
                editText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER
                        | android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                break;
            case TEXT:
                editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
                break;
            case TEXT_PASSWORD:
                editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT
                        | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            default:
                editText.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
                break;
        }
        // 添加 addTextChangedListener
        editText.addTextChangedListener(this);
        editText.setOnFocusChangeListener(this);
        editText.setOnKeyListener(this);
        editText.setOnTouchListener(this);
    }

    /**
     * Fits codeLength cells into the measured width. If they do not fit at cellWidth, the width is
     * shared evenly with no gaps; otherwise the spare space is split into equal gaps between
     * cells. Example: with cellWidth 100px and 6 cells, a width of 300px gives 50px cells, while
     * 720px gives 100px cells with (720 - 600) / 5 = 24px gaps. Integer division leaves any
     * remainder at the end of the row.
     */
    private void layoutCells() {
        int itemMargin = 0;
        if (getMeasuredWidth() <= cellWidth * codeLength) {
            cellWidth = getMeasuredWidth() / codeLength;
            itemMargin = 0;
        } else if (codeLength > 1) {
            itemMargin = (getMeasuredWidth() - cellWidth * codeLength) / (codeLength - 1);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
            layoutParams.width = cellWidth;
            if (i > 0) {
                layoutParams.leftMargin = itemMargin;
            }
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Rebuilds every cell, which drops any text already entered. A non-positive number keeps the
     * current length, so the call then only resets the width and recreates the cells.
     */
    public void setCodeNumber(int number) {
        if (number > 0 && codeLength != number) {
            codeLength = number;
        }
        updateCellWidth(getContext());

        if (getChildCount() > 0) {
            removeAllViews();
        }
        createCells();
    }

    /**
     * Only cells created after this call use the new type. setCodeNumber() rebuilds the current
     * cells with it.
     */
    public void setInputType(InputType inputType) {
        this.inputType = inputType;
    }

    /**
     * Fires for edits to any cell, including the setText calls made by distributeText(), clear()
     * and deleteLast(), so it re-enters for those cells too. Only a non-empty change spreads text
     * and moves focus. The change listener receives the joined text of all cells after every
     * change, deletions included.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() != 0) {
            distributeText(s);
            moveFocusToNext();
        }
        if (changeListener != null) {
            changeListener.onTextResult(getResultOnly());
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Delete is consumed on both key down and key up, so the cell's own deletion never runs.
        // Only the up event acts: deleteLast() clears the last filled cell, whichever cell has
        // focus.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                deleteLast();
            }
            return true;
        }
        return false;
    }

    //设置各输入框是否可用
    @Override
    public void setEnabled(boolean enabled) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View itemView=getChildAt(i);
            itemView.setEnabled(enabled);
        }
    }

    /**
     * Whichever cell gains focus, focus is sent on to the first empty cell. The move is posted so
     * it runs after this focus callback has returned.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            this.post(new Runnable() {
                @Override
                public void run() {
                    moveFocusToNext();
                }
            });
        }
    }

    /**
     * A touch anywhere focuses the first empty cell and shows the keyboard; when every cell is
     * filled nothing changes. Returning false lets the touched view still handle the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            EditText editText = (EditText) getChildAt(i);
            if (editText.getText().length() < 1) {
                editText.requestFocus();
                KeyboardUtils.showKeyboard(getContext(), editText);
                break;
            }
        }
        return false;
    }

    /**
     * layoutCells() needs getMeasuredWidth(), which is known only after super.onMeasure().
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        layoutCells();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        for (int i = 0; i < getChildCount(); i++) {
            View view = this.getChildAt(i);
            if (view instanceof EditText) {
                ((EditText) view).setTextColor(textColor);
            }
        }
    }

    /**
     * 智能分发器
     */
    private void distributeText(CharSequence s) {
        if (s.length() > 1) {
            StringBuilder stringBuilder = new StringBuilder(s.subSequence(1, s.length()));
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                EditText editText = ((EditText) getChildAt(i));
                if (editText.getText().length() < 1) {
                    if (stringBuilder.length() <= 0) {
                        editText.setCursorVisible(true);
                        editText.setFocusableInTouchMode(true);
                        editText.requestFocus();
                        return;
                    }
                    editText.setText(stringBuilder.substring(0, 1));
                    editText.setCursorVisible(false);
                    editText.setFocusableInTouchMode(false);
                    stringBuilder.delete(0, 1);
                } else {
                    if (editText.getText().length() > 1) {
                        editText.setText(editText.getText().subSequence(0, 1));
                    }
                    editText.setCursorVisible(false);
                    editText.setFocusableInTouchMode(false);
                }
            }
        }
    }

    /**
     * 清空面板内容
     */
    public void clear() {
        int childCount = getChildCount();

        for (int i = childCount - 1; i >= 0; i--) {
            EditText editText = ((EditText) getChildAt(i));
            editText.setText("");
            editText.setCursorVisible(false);
            editText.setFocusableInTouchMode(false);
        }
        moveFocusToNext();
    }

    /**
     * 焦点集中在第一个空的 edit 上
     * 如果已满，通知完成
     */
    public void moveFocusToNext() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            EditText editText = (EditText) getChildAt(i);
            if (editText.getText().length() < 1) {
                editText.setCursorVisible(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                pendingComplete = true;
                return;
            } else {
                editText.setCursorVisible(false);
                editText.setFocusableInTouchMode(false);
            }
        }
        if (isFull()) {
            notifyComplete();
        }
    }

    /**
     * Scans from the last cell backwards and empties and focuses the first filled cell it finds.
     * Empty cells passed on the way lose their cursor and touch focus, except cell 0. So when
     * every cell is empty, cell 0 stays ready for input.
     */
    private void deleteLast() {
        int childCount = getChildCount();
        for (int i = childCount - 1; i >= 0; i--) {
            EditText editText = ((EditText) getChildAt(i));
            if (editText.getText().length() >= 1) {
                editText.setText("");
                editText.setCursorVisible(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                pendingComplete = true;
                return;
            } else {
                if (i == 0) {
                    editText.setCursorVisible(true);
                    editText.setFocusableInTouchMode(true);
                } else {
                    editText.setCursorVisible(false);
                    editText.setFocusableInTouchMode(false);
                }
            }
        }
    }

    /**
     * pendingComplete is cleared before the callback. Repeated moveFocusToNext() calls on a full
     * code, such as from onFocusChange(), therefore report the code only once until a cell is
     * emptied again.
     */
    private void notifyComplete() {
        if (pendingComplete) {
            pendingComplete = false;
            int childCount = getChildCount();
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < childCount; i++) {
                stringBuilder.append(((EditText) getChildAt(i)).getText());
            }
            if (completeListener != null) {
                completeListener.onCodeComplete(stringBuilder.toString());
            }
        }
    }

    /**
     * Joins the same text as notifyComplete() but without the pendingComplete gate. A partial code
     * comes back shorter than codeLength, for example "12" when two cells are filled.
     */
    private String getResultOnly() {
        int childCount = getChildCount();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < childCount; i++) {
            stringBuilder.append(((EditText) getChildAt(i)).getText());
        }
        return stringBuilder.toString();
    }

    /**
     * Checks only the last cell. Input lands in the first empty cell and deletion clears from the
     * end, so a filled last cell stands for a full code. There is always at least one cell because
     * codeLength stays positive.
     */
    public boolean isFull() {
        EditText editText = (EditText) getChildAt(getChildCount() - 1);
        return editText.getText().length() > 0;
    }

    /**
     * 通过反射设置光标，依赖 TextView 的私有字段
     */
    private void setCursorDrawable(TextView textView, int drawableId) {
        if (textView == null) {
            return;
        }

        Drawable drawable = ContextCompat.getDrawable(getContext(), drawableId);

        try {
            Field cursorResField = TextView.class.getDeclaredField("mCursorDrawableRes");
            if (cursorResField != null) {
                cursorResField.setAccessible(true);
                cursorResField.setInt(textView, drawableId);
            }

            Field fEditor = TextView.class.getDeclaredField("mEditor");
            if (fEditor != null) {
                fEditor.setAccessible(true);
                Object editor = fEditor.get(textView);

                Class<?> clazz = editor.getClass();
                Field fCursorDrawable = clazz.getDeclaredField("mCursorDrawable");
                if (fCursorDrawable != null) {
                    fCursorDrawable.setAccessible(true);
                    fCursorDrawable.set(editor, new Drawable[]{drawable, drawable});
                }
            }
        } catch (Throwable throwable) {
            AccountLogger.error("CodeInputLayout", throwable.getMessage());
        }
    }

    public void setOnCodeCompleteListener(CodeCompleteListener listener) {
        this.completeListener = listener;
    }

    public void setAfterTextChangeListener(TextChangeListener listener) {
        this.changeListener = listener;
    }

    /**
     * onCodeComplete receives the full code once the last cell is filled. onTextResult, set
     * through setAfterTextChangeListener(), receives the current joined text after every edit,
     * even when it is partial or empty.
     */
    public interface CodeCompleteListener {
        void onCodeComplete(String code);
    }

    public interface TextChangeListener {
        void onTextResult(String code);
    }

    /**
     * Returns only the ASCII letters and digits of the inserted text, and that return value
     * replaces the input. For example, pasting "12-34" inserts "1234", and a space inserts
     * nothing.
     */
    private static class DigitsOnlyFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder sanitized = new StringBuilder();

            for (int i = start; i < end; i++) {
                char ch = source.charAt(i);

                if ((ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
                    sanitized.append(ch);
                }
            }

            return sanitized.toString();
        }
    }

    /**
     * PHONE selects the phone keyboard through the default branch of setupCell().
     */
    public enum InputType {
        NUMBER,
        NUMBER_PASSWORD,
        TEXT,
        TEXT_PASSWORD,
        PHONE,
    }
}
