/*
 * Shows bookable appointment slots for a doctor or department on a month calendar and books the
 * slot the user picks. Intent extras from readIntent feed initView, which fills the doctor and
 * hospital headers and so sets doctorId and hospitalId. They also feed initData, which sends the
 * first schedule request, so readIntent must run before initView and initView before initData.
 * Each response, with sold-out slots dropped, becomes allOrderItems, and its dates mark the
 * calendar. updateSchedulesFor filters it to the selected day for the list. Swiping far enough
 * forward fetches schedules again with a later month bound.
 */
package com.belvalin.hs.cn.patient.module.registration;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.BaseActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.AccountManager;
import com.belvalin.hs.g.cn.patient.api.HospitalApi;
import com.belvalin.hs.g.cn.patient.entity.DoctorOrderItem;
import com.belvalin.hs.g.cn.patient.entity.api.RegisterDoctorItem;
import com.belvalin.hs.g.cn.patient.entity.api.RegisterHospitalItem;
import com.belvalin.hs.g.cn.patient.module.childhealth.CalendarDayView;
import com.belvalin.hs.g.cn.patient.module.childhealth.CalendarIndicator;
import com.belvalin.hs.g.cn.patient.module.childhealth.OnItemClickListener;
import com.belvalin.hs.cn.patient.module.myreservation.OutpatientRegisterActivity;
import com.belvalin.hs.cn.patient.util.DialogHelper;
import com.belvalin.hs.g.cn.patient.view.calendar.component.CalendarAdapter;
import com.belvalin.hs.g.cn.patient.view.calendar.component.CalendarMode;
import com.belvalin.hs.g.cn.patient.view.calendar.listener.CalendarListener;
import com.belvalin.hs.g.cn.patient.view.calendar.model.CalendarDate;
import com.belvalin.hs.g.cn.patient.view.calendar.view.MonthPager;
import com.belvalin.hs.g.fdm.common.callback.RequestCallback;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;
import com.belvalin.hs.g.fdm.common.view.BaseRecyclerView;
import com.belvalin.hs.g.fdm.common.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 医生排班界面
 */
public class DoctorOrderActivityNew extends BaseActivity implements OnItemClickListener<DoctorOrderItem> {

    /**
     * monthStartDate is the second date sent with each schedule request and moves later as the
     * calendar is swiped forward; startDate is set once to tomorrow; orderNumType comes from the
     * intent and goes to both the schedule and booking requests.
     */
    private String monthStartDate, startDate, orderNumType;
    /**
     * Dates that had at least one open slot in any response so far; entries are only ever added,
     * so dates from earlier loads stay marked after allOrderItems is replaced.
     */
    private Set<String> scheduleDates = new HashSet<>();
    /**
     * Slots for the selected day only, rebuilt by updateSchedulesFor and handed to the adapter.
     */
    private ArrayList<DoctorOrderItem> scheduleList = new ArrayList<>();
    private DoctorOrderAdapter scheduleAdapter;
    /**
     * Used twice: as how far past the last loading page a forward swipe must go before another
     * load, and as extra months added to the month bound. With 1, every second forward page
     * triggers a load.
     */
    private int monthOffset = 1;
    private RegisterHospitalItem hospitalInfo;
    private RegisterDoctorItem doctorInfo;
    /**
     * hospitalId and doctorId are not intent extras; they are copied from the hospital and doctor
     * objects in initView, and doctorId stays null unless the doctor header is filled.
     */
    private String hospitalId, doctorId, deptCode, enterType, deptName;
    private HospitalApi registerService;
    private MonthPager monthPager;
    private CalendarIndicator indicator;
    private CalendarAdapter calendarAdapter;
    /**
     * Day the schedule list shows, shifted by month swipes and replaced when a day is tapped; its
     * toString() is compared with each item's getScheduleDate(), so both must use the same text
     * form.
     */
    private CalendarDate calendarMonth;
    private BaseRecyclerView recyclerView;
    /**
     * Latest schedule response with sold-out slots removed; null until the first request succeeds,
     * which getSchedulesOn treats as no slots.
     */
    private List<DoctorOrderItem> allOrderItems;
    // 门诊层相关提示布局
    private TextView hospitalNameView, hospitalLocationView;
    // 专家门诊相关信息布局
    private LinearLayout infoLayout;
    private RelativeLayout orderLayout;
    // 以下是首页预约添加的医生的相关信息
    private CircleImageView avatarView;
    private TextView nameView, titleView, departmentView, moneyView, introduceView;
    private AccountManager accountManager;

    /**
     * Booking needs a signed family-doctor contract: an unsigned user only gets an alert, worded
     * by whether signing is under review, and no request is made.
     */
    @Override
    public void onItemClick(final DoctorOrderItem item) {
        if (!accountManager.getUser().hasSigned()) {
            String text = "";
            if (accountManager.getUser().signing()) {
                text = "您的签约正在审核中。";
            } else {
                text = "您还未签约家庭医生，请前往家庭医生签约";
            }
            DialogHelper.showOrderAlertDialog(this, text, "确定", null);
        } else {
            // The replace turns any literal backslash-n pair in the department name or slot fields
            // into a real line break, alongside the newline appended directly.
            String info = new StringBuilder("您是否预约")
                    .append(deptName)
                    .append("\n")
                    .append(item.getScheduleDate())
                    .append(" ")
                    .append(item.getStartTime())
                    .append("-")
                    .append(item.getEndTime())
                    .append("的号源")
                    .toString()
                    .replace("\\n", "\n");
            // The booking request is sent only from the confirm button; the cancel button has no
            // action.
            DialogHelper.showConfirmDialog(this, info, "确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bookSchedule(item);
                }
            }, "取消", null);
        }

    }

    @Override
    protected void initTitle() {
        super.initTitle();
        titleBar.setTitle("医生预约");
    }

    @Override
    protected void readIntent() {
        super.readIntent();
        // Keys here are camel-case (deptCode, deptName), matching what the expert doctor list puts
        // in its intent; hospitalInfo and doctorInfo may be absent, and the fill methods skip
        // null.
        Intent intent = getIntent();
        enterType = intent.getStringExtra("enterType");
        hospitalInfo = (RegisterHospitalItem) intent.getSerializableExtra("hospitalInfo");
        doctorInfo = (RegisterDoctorItem) intent.getSerializableExtra("doctorInfo");
        deptCode = intent.getStringExtra("deptCode");
        orderNumType = intent.getStringExtra("orderNumType");
        deptName = intent.getStringExtra("deptName");

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_doctor_order_new);
        avatarView = (CircleImageView) findViewById(R.id.iv_head);
        nameView = (TextView) findViewById(R.id.tv_name);
        titleView = (TextView) findViewById(R.id.tv_title);
        departmentView = (TextView) findViewById(R.id.tv_department);
        introduceView = (TextView) findViewById(R.id.tv_dorctor_introduce);
        infoLayout = (LinearLayout) findViewById(R.id.ll_doctor_info);
        moneyView = (TextView) findViewById(R.id.tv_order_money);
        orderLayout = (RelativeLayout) findViewById(R.id.rl_order);
        hospitalNameView = (TextView) findViewById(R.id.tv_hospital_name);
        hospitalLocationView = (TextView) findViewById(R.id.tv_hospital_location);
        indicator = (CalendarIndicator) findViewById(R.id.indicator);
        monthPager = (MonthPager) findViewById(R.id.calendar_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.rv_schedule);
        // The calendar adapter must exist before the pager receives it, and the pager must have it
        // before the indicator is bound to the pager.
        initCalendarAdapter();
        monthPager.setAdapter(calendarAdapter);
        indicator.setMonthPager(monthPager);
        // Only the expert path fills the doctor header and doctorId; the general path hides the
        // header, so its schedule requests go out with doctorId null.
        if ("generalClinic".equals(enterType)) {
            infoLayout.setVisibility(View.GONE);
            // 如果是专家门诊  则显示已经选择的医生信息
        } else if ("expertClinic".equals(enterType)) {
            infoLayout.setVisibility(View.VISIBLE);
            fillDoctorInfo();
        }
        // Must run during initView, before initData, because it sets the hospitalId every request
        // sends.
        fillHospitalInfo();
        setupIndicatorListener();
    }

    // 填充专家门诊所选择医生的信息 如果非专家门诊则不显示整个布局
    private void fillDoctorInfo() {
        if (doctorInfo != null) {
            nameView.setText(doctorInfo.getDoctorName());
            if (TextUtils.isEmpty(doctorInfo.getDoctSpecialty())) {
                introduceView.setVisibility(View.INVISIBLE);
            } else {
                String str = new StringBuilder()
                        .append("擅长 ")
                        .append(doctorInfo.getDoctSpecialty())
                        .toString();
                SpannableString spanString = new SpannableString(str);
                ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.gtc3));
                // Colours only the first three characters, the two-character prefix and its
                // trailing space, leaving the specialty text in the default colour.
                spanString.setSpan(span, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                introduceView.setText(spanString);
            }

            if (TextUtils.isEmpty(doctorInfo.getDoctorTile())) {
                titleView.setVisibility(View.INVISIBLE);
            } else {
                titleView.setText(doctorInfo.getDoctorTile());
            }

            // No sex value gives the generic doctor avatar; "1" gives the male one and any other
            // non-empty value the female one.
            if (TextUtils.isEmpty(doctorInfo.getDoctSex())) {
                avatarView.setImageDrawable(getResources().getDrawable(R.mipmap.icon_doctor_avatar_special));
            } else {
                avatarView.setImageDrawable(
                        "1".equals(doctorInfo.getDoctSex()) ?
                                getResources().getDrawable(R.mipmap.ic_male_avatar) : getResources().getDrawable(R.mipmap.ic_female_avatar)
                );
            }
            doctorId = doctorInfo.getDoctorId();
        }
    }

    private void setupIndicatorListener() {
        indicator.setOnMonthChangeListener(new CalendarIndicator.OnMonthChangeListener() {
            // 1000 is taken as the page the pager starts on, so the first shift is position minus
            // 1000; lastLoadPosition is the page that last triggered a load.
            private int lastPosition = 1000;
            private int lastLoadPosition = 1000;
            // Forward swipes minus backward swipes, counted once per event whatever the page jump;
            // it picks the month bound for the next load.
            private int monthsForward = 0;

            @Override
            public void onMonthSelected(int position) {
                // Moves the shown day by the page difference before the bookkeeping below updates
                // lastPosition.
                calendarMonth.addMonths(position - lastPosition);
                updateSchedulesFor(calendarMonth.toString());
                calendarAdapter.updatePage(calendarMonth, position);

                if (position < lastPosition) {    // scroll backwards
                    monthsForward--;
                    lastPosition = position;
                } else if (position > lastPosition) {   // scroll forward
                    monthsForward++;
                    lastPosition = position;
                    // Traced with monthOffset 1 from page 1000: 1001 gives 1001 <= 1001, no load;
                    // 1002 loads with monthStartDateOffset(2); 1003 is skipped; 1004 loads with
                    // offset 4. Backward swipes never load, and forward ones don't while
                    // monthsForward is negative.
                    if (monthsForward < 0
                            || lastPosition <= lastLoadPosition
                            + monthOffset) return;
                    lastLoadPosition = lastPosition;

                    monthStartDate = monthStartDateOffset(monthsForward);
                    loadSchedules();
                }
            }

            @Override
            public void onMonthScrolled(int position, float positionOffset,
                                        int positionOffsetPixels) {
            }

            @Override
            public void onScrollStateChanged(int state) {
            }
        });
    }

    /**
     * A tapped day becomes the selected day and the list is refreshed from data already loaded,
     * with no request; month changes from the adapter are forwarded to the pager.
     */
    private void initCalendarAdapter() {
        CalendarListener calendarListener = new CalendarListener() {
            @Override
            public void onMonthChanged(int position) {
                monthPager.moveToPage(position);
            }

            @Override
            public void onDateSelected(CalendarDate date) {
                calendarMonth = date;
                calendarAdapter.setSelectedDate(calendarMonth);
                updateSchedulesFor(calendarMonth.toString());
            }
        };

        calendarAdapter = new CalendarAdapter(this, calendarListener,
                CalendarMode.Month.MONTH, new CalendarDayView(this, R.layout.layout_custom_day));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        registerService = new HospitalApi();
        accountManager = new AccountManager();
        scheduleAdapter = new DoctorOrderAdapter(this, scheduleList);
        recyclerView.setAdapter(scheduleAdapter);
        scheduleAdapter.setListener(this);
        calendarMonth = new CalendarDate();
        // Fixed for every request; only monthStartDate changes after this.
        startDate = tomorrowDate();
        // Offset 0 gives the first day of the month two months after the current one (0 + 1 +
        // monthOffset).
        monthStartDate = monthStartDateOffset(0);
        loadSchedules();
    }

    /**
     * Posting to the pager's queue delays the request until the current UI work, including the
     * rest of initialisation, has returned.
     */
    private void loadSchedules() {
        monthPager.post(new Runnable() {
            @Override
            public void run() {
                registerService.listSchedules(hospitalId, deptCode, startDate, monthStartDate, doctorId, orderNumType, new RequestCallback<DoctorOrderItem>() {
                    @Override
                    public void onSuccess(List<DoctorOrderItem> orderItems) {
                        super.onSuccess(orderItems);
                        // Slots whose remaining count is the string "0" are removed from the
                        // response list in place before anything reads it.
                        for (Iterator<DoctorOrderItem> iterator = orderItems.iterator();
                             iterator.hasNext(); ) {
                            DoctorOrderItem item = iterator.next();
                            if ("0".equals(item.getRemainNum())) {
                                iterator.remove();
                            }
                        }
                        // Replaces the previous response rather than merging with it; only
                        // scheduleDates keeps earlier dates.
                        allOrderItems = orderItems;
                        for (DoctorOrderItem orderItem : allOrderItems) {
                            scheduleDates.add(orderItem.getScheduleDate());
                        }
                        calendarAdapter.setMarkedDates(scheduleDates);
                        // Refreshes the list for the selected day now that data has arrived.
                        updateSchedulesFor(calendarMonth.toString());
                    }

                    @Override
                    public boolean isCancelable() {
                        return false;
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The loading dialog opens when the request starts and is dismissed in
                        // onFinish.
                        DialogUtils.showLoading(DoctorOrderActivityNew.this, "正在查询");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        DialogUtils.dismissLoading(DoctorOrderActivityNew.this);
                    }
                });
            }
        });
    }

    /**
     * Tomorrow in the device's default time zone, formatted yyyy-MM-dd.
     */
    private String tomorrowDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    /**
     * Clearing first means a day with no entry in scheduleDates shows an empty list; the cost
     * label is set from the first slot only when the day has slots, and otherwise keeps its
     * previous text.
     */
    private void updateSchedulesFor(String date) {
        scheduleList.clear();
        // A date kept in scheduleDates from an older load may be missing from allOrderItems;
        // getSchedulesOn then returns an empty list.
        if (scheduleDates.contains(date)) {
            scheduleList = (ArrayList<DoctorOrderItem>) getSchedulesOn(date);
        }

        if (scheduleList.size() > 0) {
            moneyView.setText(scheduleList.get(0).getVisitCost());
        }
        scheduleAdapter.setItems(scheduleList);
    }

    /**
     * Linear scan keeping items whose schedule date string equals date, in response order; returns
     * a new list, empty when nothing has loaded yet.
     */
    private List<DoctorOrderItem> getSchedulesOn(String date) {
        List<DoctorOrderItem> orderItemList = new ArrayList<>();
        if (allOrderItems != null) {
            for (int i = 0; i < allOrderItems.size(); i++) {
                DoctorOrderItem orderItem = allOrderItems.get(i);
                if (date.equals(orderItem.getScheduleDate())) {
                    orderItemList.add(orderItem);
                }
            }
        }

        return orderItemList;
    }

    /**
     * Submits the slot by schedule id and number-source id. Success offers a button to the booking
     * records screen; failure shows the error message, and closing that dialog reloads the
     * schedules so availability is fetched fresh.
     */
    private void bookSchedule(final DoctorOrderItem item) {
        if (item != null) {
            registerService.submitNumSourceOrder(hospitalId, deptCode, item.getScheduleId(), item.getNumSourceId(),
                    orderNumType, new RequestCallback<Object>() {
                        @Override
                        public void onSuccess(Object data) {
                            super.onSuccess(data);
                            // 提交成功
                            DialogHelper.showOrderAlertDialog(DoctorOrderActivityNew.this, "恭喜您，预约成功！", "查看预约记录", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(DoctorOrderActivityNew.this, OutpatientRegisterActivity.class);
                                    startActivity(intent);
                                }
                            });
                        }

                        @Override
                        public void onFailure(Exception error) {
                            super.onFailure(error);
                            DialogHelper.showOrderAlertDialog(DoctorOrderActivityNew.this,
                                    "预约失败：" + error.getMessage() + " 请重试！", "关闭", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            loadSchedules();
                                        }
                                    });
                        }

                        @Override
                        public boolean isRetryable() {
                            return false;
                        }

                        @Override
                        public boolean isCancelable() {
                            return false;
                        }
                    });
        }
    }

    /**
     * Takes the first of the current month and adds monthsForward + 1 + monthOffset months; with
     * monthOffset 1, 0 gives two months ahead and 2 gives four. Setting the day to 1 first keeps
     * the month addition from clamping at a shorter month's end.
     */
    private String monthStartDateOffset(int monthsForward) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH,
                (monthsForward + 1) + monthOffset);
        return new SimpleDateFormat("yyyy-MM-dd")
                .format(calendar.getTime());
    }

    /**
     * Without hospitalInfo the header stays unset and hospitalId remains null in both requests.
     */
    private void fillHospitalInfo() {
        if (hospitalInfo != null) {
            hospitalNameView.setText(hospitalInfo.getHospitalName());
            hospitalLocationView.setText(hospitalInfo.getHospitalAddress());
            hospitalId = hospitalInfo.getHospitalId();
        }
    }


}
