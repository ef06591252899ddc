/*
 * Month header above a MonthPager: previous and next buttons page it, the text shows the month
 * being scrolled to, and page events are forwarded to one OnMonthChangeListener. setMonthPager
 * must be called to wire it, because until then the buttons have no click handler and nothing
 * listens to the pager.
 */
package com.belvalin.hs.g.cn.patient.module.childhealth;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.view.calendar.component.CalendarAdapter;
import com.belvalin.hs.g.cn.patient.view.calendar.model.CalendarDate;
import com.belvalin.hs.g.cn.patient.view.calendar.view.DayItem;
import com.belvalin.hs.g.cn.patient.view.calendar.view.MonthPager;

import java.util.ArrayList;

public class CalendarIndicator extends LinearLayout implements View.OnClickListener {

    private ImageView nextButton;
    private ImageView previousButton;
    private TextView dateText;
    private MonthPager monthPager;
    /**
     * Receives every pager event; it must be set before the pager pages, because forwarding calls
     * it without a null check.
     */
    private OnMonthChangeListener listener;

    public CalendarIndicator(Context context) {
        this(context, null);
    }

    public CalendarIndicator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_calendar_indecater, this);
        nextButton = (ImageView) findViewById(R.id.but_next);
        previousButton = (ImageView) findViewById(R.id.but_previous);
        dateText = (TextView) findViewById(R.id.tv_date);
    }

    /**
     * Shows the current month, centres the pager, and fades pages by distance. Alpha is sqrt(1 -
     * abs(position)), so a page at offset 0 is opaque and a page at 0.75 is at half opacity.
     */
    private void initMonth() {
        CalendarDate today = new CalendarDate();
        dateText.setText(today.format());
        monthPager.setCurrentItem(MonthPager.CENTER_POSITION);
        monthPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                position = Math.abs(position);
                page.setAlpha((float) Math.sqrt(1 - position));
            }
        });
    }


    private void bindPagerListener() {
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        if (monthPager != null) {
            // Registered only after initMonth has centred the pager.
            monthPager.addOnMonthPageListener(new MonthPager.OnMonthPageListener() {
                @Override
                public void onMonthSelected(int position) {
                    listener.onMonthSelected(position);
                }

                @Override
                public void onMonthScrolled(int position, float positionOffset, int
                        positionOffsetPixels) {
                    // Maps the page to a day item by position modulo the item count; with three
                    // items, page 1001 maps to index 2. The header shows that item's seed date as
                    // it scrolls.
                    ArrayList<DayItem> dayItems = ((CalendarAdapter) monthPager.getAdapter
                            ()).getDayItems();
                    if (dayItems.get(position % dayItems.size()) != null) {
                        CalendarDate seedDate = dayItems.get(position % dayItems.size())
                                .getSeedDate();
                        dateText.setText(seedDate.format());
                    }
                    listener.onMonthScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onScrollStateChanged(int state) {
                    listener.onScrollStateChanged(state);
                }
            });
        }
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Steps the pager back or forward by one page from its current position.
        switch (v.getId()) {
            case R.id.but_previous:
                if (monthPager != null) {
                    monthPager.setCurrentItem(monthPager.getCurrentPosition() - 1);
                }
                break;
            case R.id.but_next:
                if (monthPager != null) {
                    monthPager.setCurrentItem(monthPager.getCurrentPosition() + 1);
                }
                break;
        }
    }

    /**
     * Stores the pager, centres it, and only then attaches the page listener and button handlers.
     */
    public void setMonthPager(MonthPager monthPager) {
        this.monthPager = monthPager;
        initMonth();
        bindPagerListener();
    }

    /**
     * Callbacks mirrored from the pager's own month page events.
     */
    public interface OnMonthChangeListener {
        void onMonthSelected(int position);

        void onMonthScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onScrollStateChanged(int state);
    }
}
