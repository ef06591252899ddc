/*
 * Draws one calendar day cell: the date number or a today label, a marker when the date has
 * schedules, and colours chosen by the day's state. refresh applies text, marker and colours in
 * that order before the base refresh, reading the bound day item and the marked date set that
 * DayViewBase holds.
 */
package com.belvalin.hs.g.cn.patient.module.childhealth;

import android.content.Context;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.view.calendar.component.DayState;
import com.belvalin.hs.g.cn.patient.view.calendar.listener.CalendarDayCallback;
import com.belvalin.hs.g.cn.patient.view.calendar.model.CalendarDate;
import com.belvalin.hs.g.cn.patient.view.calendar.view.CalendarDay;
import com.belvalin.hs.g.cn.patient.view.calendar.view.DayViewBase;

public class CalendarDayView extends DayViewBase {
    /**
     * Fixed when the cell is built, and compared against each bound date to choose the today
     * label.
     */
    private final CalendarDate today = new CalendarDate();
    private TextView dateText;
    private TextView markerText;
    private View todayBackground;
    private View selectedBackground;

    public CalendarDayView(Context context, int layoutResource) {
        super(context, layoutResource);
        dateText = (TextView) findViewById(R.id.date);
        markerText = (TextView) findViewById(R.id.maker);
        selectedBackground = findViewById(R.id.selected_background);
        todayBackground = findViewById(R.id.today_background);
    }

    /**
     * Selected days show the selection background; days from neighbouring months are dimmed; other
     * days use a distinct date colour when they are today.
     */
    private void updateStateColors(DayState state) {
        if (state == DayState.SELECT) {
            selectedBackground.setVisibility(VISIBLE);
            dateText.setTextColor(getResources().getColor(R.color.gtc1));
            markerText.setTextColor(getResources().getColor(R.color.gtc1));
        } else if (state == DayState.NEXT_MONTH || state == DayState.PAST_MONTH) {
            selectedBackground.setVisibility(INVISIBLE);
            dateText.setTextColor(getResources().getColor(R.color.gtc5));
            markerText.setTextColor(getResources().getColor(R.color.gtc13));
        } else {
            selectedBackground.setVisibility(INVISIBLE);
            if (item.getDate().isToday()) {
                dateText.setTextColor(getResources().getColor(R.color.gtc18));
            } else {
                dateText.setTextColor(getResources().getColor(R.color.gtc3));
            }
            markerText.setTextColor(getResources().getColor(R.color.gtc13));
        }
    }

    private void updateDateText(CalendarDate date) {
        TextPaint paint = dateText.getPaint();
        if (date != null) {
            // Today shows a bold single-character label instead of its number, and other days show
            // the plain day number; a null date leaves the text unchanged.
            if (date.isSameDay(today)) {
                dateText.setText("今");
                paint.setFakeBoldText(true);
            } else {
                dateText.setText(String.valueOf(date.day));
                paint.setFakeBoldText(false);
            }
        }
    }

    private void updateMarker(CalendarDay day) {
        // Shows the marker only for a marked date that is in the shown month or selected, so dates
        // spilling in from adjacent months stay unmarked.
        if (markedDates.contains(day.getDate().toString()) &&(day.getState() == DayState.CURRENT_MONTH || day.getState() == DayState.SELECT)) {
            markerText.setVisibility(VISIBLE);
        } else {
            markerText.setVisibility(GONE);
        }
    }

    @Override
    public void refresh() {
        updateDateText(item.getDate());
        updateMarker(item);
        updateStateColors(item.getState());
        super.refresh();
    }

    @Override
    public CalendarDayCallback getCallback() {
        // Returns the cell itself, which the language rules show to be a CalendarDayCallback.
        return this;
    }
}
