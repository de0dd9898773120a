/*
 * An EditText that can draw its own cursor image and trim its bottom padding once the extra
 * spacing of the last line is known. onDraw does both jobs. On the first pass, until
 * paddingBottomFixed is set, it measures the last line of the text; when the text is empty it
 * measures the hint layout, which it reads by reflection. On every pass while editable, it draws
 * the cursor drawable at the caret. A Handler message triggers one extra redraw when the text is
 * empty, and cursorHeight is cached from font metrics and cleared by the text-size setters. Size
 * changes are passed to an optional SizeChangedListener.
 */
package com.evrarel.lonpic.custom.editText;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.evrarel.lonpic.R;

import java.lang.reflect.Field;

public class EditTextView extends EditText {

    private boolean editable = false;
    private Drawable cursorDrawable;
    /**
     * blinkCounter alternates between 1 and 2 on each cursor pass; customMaxLines keeps the last
     * positive value given to setMaxLines.
     */
    private int cursorWidth, cursorHeight, blinkCounter = 1, customMaxLines = Integer.MAX_VALUE;
    private float customLineSpacingExtra;
    /**
     * Static, so it is shared by every instance; it is only ever set to true, and only in onDraw.
     */
    public static boolean paddingAdjusted = false;
    private boolean paddingBottomFixed = false, hintRedrawPending = false;
    private Field hintLayoutField;
    /**
     * A message here defers one redraw; the flag it sets lets the next onDraw go straight to
     * drawing the cursor instead of posting again.
     */
    private Handler redrawHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hintRedrawPending = true;
            invalidate();
        }
    };
    private SizeChangedListener sizeChangedListener;

    public EditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public EditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EditTextView(Context context) {
        super(context);
        initView();
    }

    /**
     * 初始化光标图片及其宽度，并添加文本监听
     */
    private void initView() {
        // The drawable's intrinsic width fixes the cursor width; the cursor height comes from the
        // font in onDraw instead.
        cursorDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.design_text_cursor_custom, null);
        cursorWidth = cursorDrawable.getIntrinsicWidth();
        addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Above KITKAT, setting spacing to zero and one and then back re-runs
                // setLineSpacing with the values read here; through the override below,
                // customLineSpacingExtra ends equal to the original extra.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    float lineSpacingExtra = getLineSpacingExtra();
                    float lineSpacingMultiplier = getLineSpacingMultiplier();
                    setLineSpacing(0.0f, 1f);
                    setLineSpacing(lineSpacingExtra,lineSpacingMultiplier);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private Layout getHintLayout() {
        Layout hintLayout = null;
        try {
            // Reads TextView's private mHintLayout field; any failure is printed and gives null,
            // so getTextLayout falls back to getLayout().
            hintLayoutField = TextView.class.getDeclaredField("mHintLayout");
            hintLayoutField.setAccessible(true);
            hintLayout = (Layout) hintLayoutField.get(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hintLayout;
    }

    private Layout getTextLayout() {
        // With empty text the hint is what is shown, so the hint layout is measured when it is
        // available.
        if (TextUtils.isEmpty(getText())) {
            Layout hintLayout = getHintLayout();
            if (hintLayout != null) {
                return hintLayout;
            }
        }
        return getLayout();
    }

    public boolean isPaddingBottomFixed() {
        return paddingBottomFixed;
    }

    public float getCustomLineSpacingExtra() {
        return customLineSpacingExtra;
    }

    public int getCustomMaxLines() {
        return customMaxLines;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int currentPosition, paddingLeft, paddingRight;
        super.onDraw(canvas);
        // Runs once: the flag is set right after, whether or not the padding changed.
        if (!paddingBottomFixed) {
            Layout textLayout = getTextLayout();
            int lineCount = textLayout.getLineCount();
            Paint.FontMetricsInt fm = new Paint.FontMetricsInt();
            textLayout.getPaint().getFontMetricsInt(fm);
            int textHeight = fm.descent - fm.ascent;

            int currentLineTop = textLayout.getLineTop(lineCount - 1);
            int nextLineTop = textLayout.getLineTop(lineCount);
            // Extra height is the last line's height minus the font's ascent-to-descent height.
            // Example: line tops 100 and 140 with a 30 px font give 10; with
            // customLineSpacingExtra 8, the bottom padding drops by 8.
            int extraHeight = (nextLineTop - currentLineTop) - textHeight;
            if (extraHeight >= customLineSpacingExtra) {
                paddingAdjusted = true;
                setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), (int) (getPaddingBottom() - customLineSpacingExtra));
            }
            paddingBottomFixed = true;
            requestLayout();
        }
        if (editable && cursorDrawable != null) {

            // Empty text with no redraw queued posts a message; the handler's invalidate makes the
            // next pass take the else branch and draw the cursor.
            if (TextUtils.isEmpty(getText()) && !hintRedrawPending) {
                redrawHandler.sendEmptyMessage(0);
            } else {
                currentPosition = getSelectionStart();
                // The cursor is drawn only for a collapsed selection and only when the counter is
                // even, so it appears on every other draw pass.
                if (currentPosition == getSelectionEnd() && blinkCounter % 2 == 0) {
                    paddingLeft = getPaddingLeft();
                    paddingRight = getPaddingRight();

                    Layout layout = getLayout();
                    int layoutHeight = layout.getHeight();
                    int currentLine = layout.getLineForOffset(currentPosition);
                    int currentCursorTop = layout.getLineTop(currentLine);
                    int offsetY = 0;
                    int cursorX = (int) layout.getPrimaryHorizontal(currentPosition) + paddingLeft;
                    int cursorY;
                    int topGravity;

                    // Zero means not yet computed; the text-size setters reset it, so the next
                    // pass measures again from font top to bottom.
                    if (cursorHeight == 0) {
                        Paint.FontMetricsInt fm = new Paint.FontMetricsInt();
                        layout.getPaint().getFontMetricsInt(fm);
                        cursorHeight = fm.bottom - fm.top;
                    }
                    topGravity = getExtendedPaddingTop();
                    int bottomGravity = getExtendedPaddingBottom();
                    // One density unit, truncated to int: a density of 2.625 gives 2.
                    offsetY = (int) getResources().getDisplayMetrics().density;

                    int contentHeight = getHeight() - topGravity - bottomGravity;
                    int verticalCenterOffset = (contentHeight - layoutHeight) / 2;
                    // The layout is centered when it is shorter than the content area. Example:
                    // height 200 with paddings 20 and 20 and a layout of 100 gives content 160 and
                    // offset 30; a taller layout gets 0.
                    int actualVerticalOffset = layoutHeight > contentHeight ? 0 : verticalCenterOffset;
                    // Lines after the first are raised by that density offset.
                    int currentLineOffset = currentLine == 0 ? 0 : offsetY;

                    cursorY = currentCursorTop + topGravity + actualVerticalOffset - currentLineOffset;

                    cursorDrawable.setBounds(cursorX, cursorY, cursorX + cursorWidth, cursorY + cursorHeight);
                    cursorDrawable.draw(canvas);
                }

                // Turns 1 into 2 and 2 into 1 even when nothing was drawn, and clears the pending
                // flag so an empty field can post again.
                blinkCounter = blinkCounter % 2 + 1;
                hintRedrawPending = false;
            }
        }

    }

    @Override
    protected void onSizeChanged(int w, final int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    public void setEditTextCallBack(SizeChangedListener listener) {
        sizeChangedListener = listener;
    }

    /**
     * true gives focus and puts the caret at offset 0; false drops focus and long click but leaves
     * the view clickable. onDraw draws the custom cursor only while this is true.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        // 可编辑
        if (this.editable) {
            setFocusable(true);  //设置是否可获得焦点
            setFocusableInTouchMode(true);  //设置触摸模式下是否可获得焦点
            requestFocus();  //请求焦点
            setSelection(0);  //将输入框内容的光标移到指定位置
            setClickable(true);
            setLongClickable(true);
        } else {
            // 不可编辑
            setFocusable(false);
            setFocusableInTouchMode(false);
            clearFocus();
            setClickable(true);
            setLongClickable(false);
        }
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        // Recorded for the bottom-padding trim in onDraw.
        customLineSpacingExtra = add;
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        // Zero or negative values still reach the superclass but leave customMaxLines unchanged.
        if (maxlines > 0) customMaxLines = maxlines;
    }

    @Override
    public void setTextAppearance(int resId) {
        super.setTextAppearance(resId);
        // The font may change, so the cached cursor height is computed again on the next draw.
        cursorHeight = 0;
    }

    /*
        设置字体大小
     */
    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        cursorHeight = 0;
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        cursorHeight = 0;
    }

    public void setPaddingBottomFixed(boolean paddingBottomFixed) {
        // Passing false makes the next onDraw run the padding trim again, which subtracts the
        // spacing from the current bottom padding a second time.
        this.paddingBottomFixed = paddingBottomFixed;
    }
}
