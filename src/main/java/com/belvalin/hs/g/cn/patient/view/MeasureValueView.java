/*
 * Shows a measured value beside its unit in an editable field, so the value can be pushed in
 * through setCurrentVal or typed by the user. While typing, each parsable in-range value is
 * rounded and reported through onValueChanged so a linked control can follow live. When editing
 * ends, by the Done key or by losing focus, confirm clamps the value to the range, rounds it,
 * stores it, rewrites the text and reports it through onValueConfirmed. The updating flag keeps
 * text written by code from counting as user input.
 */
package com.belvalin.hs.g.cn.patient.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.module.home.measure.MeasureGroup;
import com.belvalin.hs.g.cn.patient.module.home.measure.MeasureView;

import java.util.Locale;

/**
 * 显示当前测量值和单位，值可以手动输入
 */
public class MeasureValueView extends LinearLayout implements MeasureView {

    private EditText valueView;
    private TextView unitView;
    /**
     * Whole numbers in 0..100 apply until setInputType and setRange are called.
     */
    private MeasureGroup.ValueType valueType = MeasureGroup.ValueType.INT;
    private float min = 0f;
    private float max = 100f;
    /**
     * The last confirmed or externally set value, always already rounded; confirm falls back to it
     * when the text cannot be parsed.
     */
    private float currentVal;
    private MeasureGroup.ValueChangeListener listener;
    // 代码设置文字时不当作手动输入
    private boolean updating;

    public MeasureValueView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        float density = context.getResources().getDisplayMetrics().density;

        valueView = new EditText(context);
        valueView.setBackgroundColor(Color.TRANSPARENT);
        valueView.setGravity(Gravity.CENTER);
        valueView.setSingleLine(true);
        valueView.setMinEms(2);
        valueView.setPadding(0, 0, 0, 0);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        valueView.setTextColor(ContextCompat.getColor(context, R.color.measure_normal_value));
        valueView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        valueView.setInputType(InputType.TYPE_CLASS_NUMBER);
        addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        unitView = new TextView(context);
        unitView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        unitView.setTextColor(ContextCompat.getColor(context, R.color.gtc6));
        LayoutParams unitParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        unitParams.leftMargin = (int) (4 * density);
        addView(unitView, unitParams);

        valueView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (updating) {
                    return;
                }
                Float value = parse(s.toString());
                // 输入过程中只把范围内的值同步到标尺
                if (value != null && value >= min && value <= max && listener != null) {
                    listener.onValueChanged(round(value));
                }
            }
        });
        valueView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // confirm runs before the keyboard is hidden, and returning true consumes Done
                    // so no default action runs as well.
                    confirm();
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });
        valueView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus confirms too, so leaving the field without pressing Done still
                // clamps and reports the value.
                if (!hasFocus) {
                    confirm();
                }
            }
        });
    }

    /**
     * 输入结束：不合法的输入恢复为当前值，超出范围的取边界值
     */
    private void confirm() {
        // Example with range 0..100 in FLOAT mode: "123.46" becomes 100.0 and "12.34" becomes
        // 12.3, shown as "12.3"; text that cannot be parsed restores the previous value without
        // notifying the listener.
        Float value = parse(valueView.getText().toString());
        if (value == null) {
            showValue(currentVal);
            return;
        }
        float confirmed = round(Math.max(min, Math.min(max, value)));
        currentVal = confirmed;
        showValue(confirmed);
        if (listener != null) {
            listener.onValueConfirmed(confirmed);
        }
    }

    private Float parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            // Any text Float.parseFloat rejects yields null instead of an exception, so callers
            // only test for null.
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private float round(float value) {
        if (valueType == MeasureGroup.ValueType.FLOAT) {
            // FLOAT keeps one decimal, e.g. 12.36 becomes 123.6, rounds to 124, then 12.4; INT
            // uses Math.round, so 12.5 gives 13 and -12.5 gives -12.
            return Math.round(value * 10) / 10f;
        }
        return Math.round(value);
    }

    private String format(float value) {
        if (valueType == MeasureGroup.ValueType.FLOAT) {
            // Locale.US keeps "." as the decimal separator on any device locale, so parse can read
            // the text back.
            return String.format(Locale.US, "%.1f", value);
        }
        return String.valueOf(Math.round(value));
    }

    private void showValue(float value) {
        String text = format(value);
        if (text.equals(valueView.getText().toString())) {
            return;
        }
        // setText runs the TextWatcher synchronously, so the flag must be set around it or this
        // update would be sent to onValueChanged.
        updating = true;
        valueView.setText(text);
        valueView.setSelection(text.length());
        updating = false;
    }

    @Override
    public void setValueListener(MeasureGroup.ValueChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setUnit(String unit) {
        unitView.setText(unit);
    }

    @Override
    public void setCurrentColor(int colorRes) {
        valueView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    @Override
    public void setCurrentVal(float val) {
        currentVal = round(val);
        // Example in INT mode: with "12." typed, an incoming 12 equals round(12.0) and the text
        // stays "12."; an incoming 13 replaces it with "13".
        if (valueView.hasFocus()) {
            // 正在输入且标尺跟随的就是输入的值：不改动输入框
            Float typed = parse(valueView.getText().toString());
            if (typed != null && round(typed) == currentVal) {
                return;
            }
        }
        showValue(currentVal);
    }

    @Override
    public void setInputType(MeasureGroup.ValueType type) {
        // null falls back to INT; the shown text is not reformatted here and picks up the new
        // format at the next showValue.
        valueType = type == null ? MeasureGroup.ValueType.INT : type;
        if (valueType == MeasureGroup.ValueType.FLOAT) {
            valueView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            valueView.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    @Override
    public void setRange(float min, float max) {
        // Applies to later typed or confirmed values; the current value is not re-clamped here.
        this.min = min;
        this.max = max;
    }
}
