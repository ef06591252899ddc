/*
 * EditText that shows a clear icon in the right compound drawable slot and empties the field when
 * that icon is tapped. The icon appears whenever text changes and is enabled and non-empty,
 * appears on gaining focus only if text is present, and hides on losing focus. The view registers
 * itself as its own focus listener and overrides setOnFocusChangeListener, so an outside listener
 * is stored and called from onFocusChange after the icon update.
 */
package com.belvalin.hs.g.fdm.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.belvalin.hs.g.fdm.common.R;

/**
 * 扩展的{@link android.widget.EditText}，自动显示删除图标，支持设置焦点变化监听
 */
public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {

    /**
     * 删除图标
     */
    private Drawable clearIcon;

    /**
     * 焦点变化监听
     */
    private OnFocusChangeListener focusChangeListener;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClearIcon();
    }

    /**
     * 初始化删除图标
     */
    private void initClearIcon() {
        // Index 2 is the right slot; an icon given there in XML is used, otherwise the default
        // resource.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.ic_search_cancel);
        }
        // Bounds are needed because setCompoundDrawables draws using the drawable's own bounds
        // rather than its intrinsic size.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());

        setClearIconVisible(false);
        // Must call super, since this class's override only stores the listener and would not
        // register anything.
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    /**
     * 文本变化之前无操作
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * 文本变化时，显示删除图标
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This shows the icon on any text change, even without focus.
        setClearIconVisible(isEnabled() && s.length() > 0);
    }

    /**
     * 文本改变后无操作
     */
    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * 焦点变化时，显示删除图标
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (isEnabled() && hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }

        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    /**
     * 点击删除图标时，清除文本
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only acts while the icon is shown. The tap area is a horizontal strip ending at the
        // right padding, e.g. width 400, right padding 16 and icon width 48 give x between 336 and
        // 384; only ACTION_UP counts and y is not checked. Clearing triggers onTextChanged, which
        // hides the icon, and super still handles the event.
        if (getCompoundDrawables()[2] != null) {
            boolean isTapClearArea = event.getAction() == MotionEvent.ACTION_UP &&
                    (event.getX() > (getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()) &&
                            (event.getX() < ((getWidth() - getPaddingRight()))));
            if (isTapClearArea) {
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 是否显示删除按钮
     */
    public void setClearIconVisible(boolean visible) {
        // The other three slots are read back and kept unchanged.
        Drawable compoundDrawableEnd = visible ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                compoundDrawableEnd, getCompoundDrawables()[3]);
    }

    /**
     * 设置焦点变化监听
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        focusChangeListener = listener;
    }

}
