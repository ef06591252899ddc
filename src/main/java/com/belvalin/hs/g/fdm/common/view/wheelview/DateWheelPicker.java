/*
 * Shows a dialog holding the system DatePicker, limited to 1 January of startYear through 31
 * December of endYear. The picker opens on the date in the bound TextView when that text parses
 * with the DateType pattern; otherwise it opens on today. Either way the date is clamped into the
 * range. Confirming writes the picked date back in the same pattern. Call bindTextView before
 * show; without a bound view the dialog still appears, but the choice is dropped.
 */
package com.belvalin.hs.g.fdm.common.view.wheelview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.belvalin.hs.g.fdm.common.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 弹出的日期选择器，选中的日期写入绑定的TextView
 */
public class DateWheelPicker {
    private Activity activity;
    private DateType dateType;
    private int startYear;
    private int endYear;
    private TextView textView;

    public DateWheelPicker(Activity activity, DateType dateType, int startYear, int endYear) {
        this.activity = activity;
        this.dateType = dateType;
        this.startYear = startYear;
        this.endYear = endYear;
    }

    public void bindTextView(TextView textView) {
        this.textView = textView;
    }

    public void show() {
        // A finishing activity's window may no longer accept a dialog, so nothing is shown.
        if (activity.isFinishing()) {
            return;
        }
        // The same format both parses the current text and formats the result, so what is written
        // back can be read again on the next show.
        final SimpleDateFormat format = new SimpleDateFormat(dateType.pattern, Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        if (textView != null && !TextUtils.isEmpty(textView.getText())) {
            try {
                calendar.setTime(format.parse(textView.getText().toString()));
            } catch (ParseException e) {
                // 文本不是日期时从今天开始
            }
        }

        View view = activity.getLayoutInflater().inflate(R.layout.view_date_wheel, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.dp_date_wheel);
        Calendar min = Calendar.getInstance();
        // clear() removes the current time of day, so the minimum is exactly the first instant of
        // startYear.
        min.clear();
        min.set(startYear, Calendar.JANUARY, 1);
        Calendar max = Calendar.getInstance();
        max.clear();
        // The maximum is the last second of endYear, so any time on its final day still falls
        // inside the range.
        max.set(endYear, Calendar.DECEMBER, 31, 23, 59, 59);
        datePicker.setMinDate(min.getTimeInMillis());
        datePicker.setMaxDate(max.getTimeInMillis());
        // An initial date outside the range opens on the nearest bound instead, for example 31
        // December of endYear for a later date.
        if (calendar.before(min)) {
            calendar = min;
        } else if (calendar.after(max)) {
            calendar = max;
        }
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        new AlertDialog.Builder(activity)
                .setView(view)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing focus commits a value still being typed into the picker's
                        // fields before it is read.
                        datePicker.clearFocus();
                        Calendar picked = Calendar.getInstance();
                        // Cleared so the time of day is dropped; only the date part is formatted.
                        picked.clear();
                        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        if (textView != null) {
                            textView.setText(format.format(picked.getTime()));
                        }
                    }
                })
                .show();
    }

    public enum DateType {
        /**
         * The pattern serves show for both parsing and formatting.
         */
        YEAR_MONTH_DAY("yyyy-MM-dd");

        private final String pattern;

        DateType(String pattern) {
            this.pattern = pattern;
        }
    }
}
