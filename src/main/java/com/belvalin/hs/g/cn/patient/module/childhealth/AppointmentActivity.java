/*
 * Lets the user pick a hospital and a day on a month calendar, then book one of that day's
 * schedule slots. The hospital comes from the launch intent, from a built-in fallback, or from the
 * map picker result. Schedules are fetched for it from tomorrow up to a month boundary, and their
 * dates are marked on the calendar. Selecting a date filters the fetched rows into the slot list.
 * Paging forward through months widens the fetch window, and tapping a row's reserve button builds
 * a reservation and opens the screen chosen by the entry type.
 */
package com.belvalin.hs.g.cn.patient.module.childhealth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.BaseActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.ReservationApi;
import com.belvalin.hs.g.cn.patient.entity.api.HospitalItem;
import com.belvalin.hs.g.cn.patient.entity.api.ReservationItem;
import com.belvalin.hs.g.cn.patient.entity.api.ScheduleItem;
import com.belvalin.hs.g.cn.patient.module.MapActivity;
import com.belvalin.hs.g.cn.patient.module.healthcheckup.PersonalInfoActivity;
import com.belvalin.hs.g.cn.patient.module.home.puerpera.PuerperaAppointmentInfoActivity;
import com.belvalin.hs.g.cn.patient.view.calendar.component.CalendarAdapter;
import com.belvalin.hs.g.cn.patient.view.calendar.component.CalendarMode;
import com.belvalin.hs.g.cn.patient.view.calendar.listener.CalendarListener;
import com.belvalin.hs.g.cn.patient.view.calendar.model.CalendarDate;
import com.belvalin.hs.g.cn.patient.view.calendar.view.MonthPager;
import com.belvalin.hs.g.fdm.common.callback.RequestCallback;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;
import com.belvalin.hs.g.fdm.common.view.BaseRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppointmentActivity extends BaseActivity implements OnItemClickListener<ScheduleItem> {

    /**
     * Entry type from the launch intent; it picks the title, the schedule query and the booking
     * screen, and it must be non-null because it drives string switches, which throw on null.
     */
    private String enterType;
    private HospitalItem hospital;
    private TextView hospitalNameView;
    private TextView allHospitalView;
    private TextView hospitalAddressView;
    private CalendarIndicator indicator;
    private MonthPager monthPager;
    private BaseRecyclerView scheduleList;
    private ScheduleAdapter scheduleAdapter;
    private ReservationApi reservationApi;
    /**
     * Every schedule date received since the hospital was last set; it feeds the calendar markers
     * and gates the per-day filter, and repeated dates across responses collapse because it is a
     * set.
     */
    private Set<String> scheduleDates = new HashSet<>();
    private CalendarAdapter calendarAdapter;
    /**
     * Lower bound of the schedule query, fixed to tomorrow during setup and reused for every later
     * load.
     */
    private String startDate;
    /**
     * Upper bound of the schedule query; it starts two months ahead and is moved forward as the
     * user pages.
     */
    private String monthDate;
    /**
     * Rows from the latest successful response only, since each load replaces this list rather
     * than appending to it.
     */
    private List<ScheduleItem> schedules;
    /**
     * Added into every month computation, so the fetch window runs one month past the paged month,
     * and the pager must pass the last load by more than this many pages before fetching again.
     */
    private int monthOffset = 1;
    /**
     * Currently chosen calendar day; it is created in initData and shifted by whole months when
     * the pager moves.
     */
    private CalendarDate selectedDate;
    private ArrayList<ScheduleItem> dailySchedules = new ArrayList<>();
    /**
     * Builds the calendar adapter; its listener moves the pager when the month changes and
     * refreshes the slot list when a day is tapped.
     */
    private void initCalendar() {
        CalendarListener calendarOnSelectListener = new CalendarListener() {

            @Override
            public void onMonthChanged(int position) {
                monthPager.moveToPage(position);
            }

            @Override
            public void onDateSelected(CalendarDate date) {
                selectedDate = date;
                refreshDaySchedules(selectedDate.toString());
            }
        };
        calendarAdapter = new CalendarAdapter(this, calendarOnSelectListener, CalendarMode.Month.MONTH,
                new CalendarDayView(this, R.layout.layout_custom_day));
    }

    /**
     * Formats the day after the current device date as yyyy-MM-dd, which serves as the start of
     * every schedule query.
     */
    private String getTomorrowDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    /**
     * Rebuilds the visible slot list for one day. The list is emptied first, and only a date
     * present in scheduleDates is filtered from schedules, so an unmarked day shows an empty list.
     */
    private void refreshDaySchedules(String selectDate) {
        dailySchedules.clear();
        if (scheduleDates.contains(selectDate)) {
            dailySchedules = (ArrayList<ScheduleItem>) filterSchedulesByDate(selectDate);
        }
        scheduleAdapter.setItems(dailySchedules);
    }

    /**
     * Fetches schedules for the hospital between the two dates. The call is posted through the
     * pager so it runs on the UI thread after work already queued there; a loading dialog spans
     * the request and error toasts are suppressed.
     */
    private void loadSchedules(final String hospitalId, final String startDate, final String monthDate) {
        monthPager.post(new Runnable() {
            @Override
            public void run() {
                reservationApi.getSchedule(enterType, hospitalId, startDate, monthDate, new RequestCallback<ScheduleItem>() {
                    @Override
                    public void onSuccess(List<ScheduleItem> rows) {
                        super.onSuccess(rows);
                        // Replaces the stored rows but adds their dates to the existing set, then
                        // re-marks the calendar and redraws the selected day so a newly marked day
                        // shows its slots at once.
                        schedules = rows;
                        for (ScheduleItem scheduleItem : schedules) {
                            scheduleDates.add(scheduleItem.getScheduleDate());
                        }
                        calendarAdapter.setMarkedDates(scheduleDates);
                        refreshDaySchedules(selectedDate.toString());
                    }


                    @Override
                    public boolean shouldShowErrorToast() {
                        return false;
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        DialogUtils.showLoading(AppointmentActivity.this, "正在查询");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        DialogUtils.dismissLoading(AppointmentActivity.this);
                    }
                });
            }
        });
    }

    /**
     * Linear scan that keeps rows whose schedule date string equals the given one exactly; it
     * returns an empty list when nothing has loaded yet.
     */
    private List<ScheduleItem> filterSchedulesByDate(String selectDate) {
        List<ScheduleItem> result = new ArrayList<>();
        if (schedules != null) {
            for (int i = 0; i < schedules.size(); i++) {
                ScheduleItem scheduleItem = schedules.get(i);
                if (selectDate.equals(scheduleItem.getScheduleDate())) {
                    result.add(scheduleItem);
                }
            }
        }
        return result;
    }

    /**
     * Copies the booking fields of the tapped slot into a new ReservationItem, then routes by
     * entry type. Vaccinate and examine share one screen with type 1 or 2, puerpera opens its own
     * screen with the item under two keys, and any other type starts nothing.
     */
    private void openReservation(ScheduleItem scheduleItem) {
        ReservationItem reservationItem = new ReservationItem();
        reservationItem.setHosOrgCode(scheduleItem.getHosOrgCode());
        reservationItem.setScheduleDate(scheduleItem.getScheduleDate());
        reservationItem.setStartTime(scheduleItem.getStartTime());
        reservationItem.setEndTime(scheduleItem.getEndTime());
        reservationItem.setTimeRange(scheduleItem.getTimeRange());
        reservationItem.setScheduleId(scheduleItem.getScheduleId());
        reservationItem.setNumSourceId(scheduleItem.getNumSourceId());
        reservationItem.setResourceCode(scheduleItem.getResourceCode());
        Intent intent = new Intent(this, PersonalInfoActivity.class);
        intent.putExtra("info", reservationItem);
        switch (enterType) {
            case "vaccinate":
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case "examine":
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            case "puerpera":
                startActivity(new Intent(this, PuerperaAppointmentInfoActivity.class)
                        .putExtra("info", reservationItem)
                        .putExtra("extra_info", reservationItem)
                );
                break;
        }
    }

    /**
     * Returns day 1 of a month relative to now, moved by position + 1 + monthOffset months, and
     * setting the day before adding keeps the result on the first. With monthOffset 1 and position
     * 0 while in month M, that is day 1 of month M+2, the first query's upper bound.
     */
    private String formatMonthDate(int position) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, position + 1 + monthOffset);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    private void setupListeners() {
        allHospitalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the map picker with request code 200, and onActivityResult handles its
                // answer.
                startActivityForResult(new Intent(AppointmentActivity.this, MapActivity.class).putExtra("enterType", "order"), 200);
            }
        });
        indicator.setOnMonthChangeListener(new CalendarIndicator.OnMonthChangeListener() {
            // Page-tracking state kept inside the listener: the last page seen, the page that last
            // triggered a load, and how many pages the pager is ahead of where it started.
            private int lastPosition = 1000;
            private int lastLoadPosition = 1000;
            private int currentOffset = 0;

            @Override
            public void onMonthSelected(int position) {
                // Shifts the selected date by as many months as pages moved, then redraws the slot
                // list and the calendar page for it.
                selectedDate.addMonths(position - lastPosition);
                refreshDaySchedules(selectedDate.toString());
                calendarAdapter.updatePage(selectedDate, position);
                if (position < lastPosition) {
                    currentOffset--;
                    lastPosition = position;
                } else if (position > lastPosition) {
                    currentOffset++;
                    lastPosition = position;
                    // Load further schedules once paging forward past the last loaded month
                    if (currentOffset >= 0) {
                        // Trace with monthOffset 1 from page 1000: page 1001 gives offset 1 and no
                        // load. Page 1002 loads with monthDate at day 1 of the month four ahead
                        // and becomes the last load, so the next load comes at page 1004. After
                        // paging back before the start, the offset is negative and nothing loads.
                        if (lastPosition > lastLoadPosition + monthOffset) {
                            lastLoadPosition = lastPosition;
                            monthDate = formatMonthDate(currentOffset);
                            loadSchedules(hospital.getHospitalId(), startDate, monthDate);
                        }
                    }
                }
            }

            @Override
            public void onMonthScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Needs the views from initView and the hospital from readIntent. The adapter starts on
        // dailySchedules, which refreshDaySchedules may later swap for a fresh list.
        reservationApi = new ReservationApi();
        scheduleAdapter = new ScheduleAdapter(this, dailySchedules);
        scheduleList.setAdapter(scheduleAdapter);
        scheduleAdapter.setOnItemClickListener(this);
        hospitalNameView.setText(hospital.getHospitalName());
        hospitalAddressView.setText(hospital.getHospitalAddress());
        // Set before the first load because the success callback reads it.
        selectedDate = new CalendarDate();
        startDate = getTomorrowDate();
        monthDate = formatMonthDate(0);
        loadSchedules(hospital.getHospitalId(), startDate, monthDate);
    }

    @Override
    public void onItemClick(ScheduleItem item) {
        openReservation(item);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        String titleName = "";
        // Maps the entry type to a title, and an unknown type leaves the title empty.
        switch (enterType) {
            case "vaccinate":
                titleName = "疫苗接种";
                break;
            case "examine":
                titleName = "儿童保健";
                break;
            case "puerpera":
                titleName = "孕妇建卡";
                break;
        }
        titleBar.setTitle(titleName);
    }
    @Override
    protected void readIntent() {
        super.readIntent();
        enterType = getIntent().getStringExtra("enterType");
        hospital = (HospitalItem) getIntent().getSerializableExtra("info");
        // Without a hospital extra, a fixed fallback hospital is used so the screen can still
        // query schedules.
        if (hospital == null) {
            hospital = new HospitalItem();
            hospital.setHospitalAddress("娄山关路天山四村122村");
            hospital.setHospitalId("42503448400");
            hospital.setHospitalName("长宁区天山路街道社区卫生服务中心");
            hospital.setHospitalAddress("娄山关路天山四村122号");
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_appointment);
        indicator = (CalendarIndicator) findViewById(R.id.indicator);
        monthPager = (MonthPager) findViewById(R.id.calendar_view);
        scheduleList = (BaseRecyclerView) findViewById(R.id.rv_schedule);
        hospitalNameView = (TextView) findViewById(R.id.tv_hospital_name);
        allHospitalView = (TextView) findViewById(R.id.tv_all_hospital);
        hospitalAddressView = (TextView) findViewById(R.id.tv_hospital_location);
        // The adapter must exist before it is set on the pager, and the indicator must hold the
        // pager before its month listener is attached.
        initCalendar();
        monthPager.setAdapter(calendarAdapter);
        indicator.setMonthPager(monthPager);
        setupListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 200:
                switch (resultCode) {
                    // Result 250 from the picker carries the chosen hospital; the old marked dates
                    // are dropped and the current window is reloaded for it, while other result
                    // codes change nothing.
                    case 250:
                        hospital = (HospitalItem) data.getSerializableExtra("hospital");
                        hospitalNameView.setText(hospital.getHospitalName());
                        hospitalAddressView.setText(hospital.getHospitalAddress());
                        scheduleDates.clear();
                        loadSchedules(hospital.getHospitalId(), startDate, monthDate);
                        break;
                }
                break;
        }
    }
}
