// Stand-in for the raycoarana code input library (no registry here serves it): a view taking the digits
// typed into it (keys or the soft keyboard), one slot each; when the code length (6) is reached, by typing
// or by setCode, it stops being editable and tells its complete listeners the code.
package com.raycoarana.codeinputview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

public class CodeInputView extends View {

    private static final int CODE_LENGTH = 6;

    private final List<OnCodeCompleteListener> completeListeners = new ArrayList<>();
    private final StringBuilder code = new StringBuilder();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final float density;
    private boolean editable = true;

    public CodeInputView(Context context) {
        this(context, null);
    }

    public CodeInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This stub ignores attrs and defStyleAttr and always draws six slots with fixed colours and
     * sizes, unlike the raycoarana library, which reads its XML attributes, such as the length of
     * the code.
     */
    public CodeInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, context.getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(2 * density);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void addOnCompleteListener(OnCodeCompleteListener listener) {
        completeListeners.add(listener);
    }

    public String getCode() {
        return code.toString();
    }

    /** Replaces the code with the digits of the given text; a full code completes. */
    public void setCode(String newCode) {
        code.setLength(0);
        if (newCode != null) {
            for (int i = 0; i < newCode.length() && code.length() < CODE_LENGTH; i++) {
                char c = newCode.charAt(i);
                if (Character.isDigit(c)) {
                    code.append(c);
                }
            }
        }
        invalidate();
        if (code.length() == CODE_LENGTH) {
            complete();
        }
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    private void addDigit(char digit) {
        if (!editable || code.length() >= CODE_LENGTH) {
            return;
        }
        code.append(digit);
        invalidate();
        if (code.length() == CODE_LENGTH) {
            complete();
        }
    }

    private void deleteDigit() {
        if (!editable || code.length() == 0) {
            return;
        }
        code.setLength(code.length() - 1);
        invalidate();
    }

    private void complete() {
        editable = false;
        String completed = code.toString();
        for (OnCodeCompleteListener listener : new ArrayList<>(completeListeners)) {
            listener.onCompleted(completed);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            addDigit((char) ('0' + keyCode - KeyEvent.KEYCODE_0));
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            deleteDigit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && editable) {
            requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(this, 0);
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                for (int i = 0; i < text.length(); i++) {
                    if (Character.isDigit(text.charAt(i))) {
                        addDigit(text.charAt(i));
                    }
                }
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                for (int i = 0; i < beforeLength; i++) {
                    deleteDigit();
                }
                return true;
            }
        };
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.round(CODE_LENGTH * 40 * density) + getPaddingLeft() + getPaddingRight();
        int height = Math.round(56 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float slot = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) CODE_LENGTH;
        float gap = 6 * density;
        float lineY = getHeight() - getPaddingBottom() - linePaint.getStrokeWidth();
        float textY = lineY - 10 * density;
        for (int i = 0; i < CODE_LENGTH; i++) {
            float left = getPaddingLeft() + i * slot;
            canvas.drawLine(left + gap, lineY, left + slot - gap, lineY, linePaint);
            if (i < code.length()) {
                canvas.drawText(String.valueOf(code.charAt(i)), left + slot / 2, textY, textPaint);
            }
        }
    }
}
