/*
 * Shows a doctor's schedule one week at a time, with the doctor's avatar, name, department and
 * title above the list. initData reads the doctor from the Intent, works out the current week's
 * start and end dates and loads that week. The left and right controls load the week before or
 * after the range currently shown. loadSchedules shows a loading dialog while its request runs and
 * saves start and end into startDate and endDate only on success, so a failed load keeps the old
 * week as the base for the next click.
 */
package com.belvalin.hs.g.cn.patient.module.home.schedule;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.BaseActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.SchedulingApi;
import com.belvalin.hs.cn.patient.util.DateUtils;
import com.belvalin.hs.g.cn.patient.entity.HomeData;
import com.belvalin.hs.g.cn.patient.entity.ScheduleEntity;
import com.belvalin.hs.g.fdm.common.http.ApiException;
import com.belvalin.hs.g.fdm.common.callback.RequestCallback;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;
import com.belvalin.hs.g.fdm.common.util.ImageLoader;
import com.belvalin.hs.g.fdm.common.util.ScreenUtils;
import com.belvalin.hs.g.fdm.common.view.BaseRecyclerView;
import com.belvalin.hs.g.fdm.common.view.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 排班管理
 */
public class ScheduleManageActivity extends BaseActivity implements View.OnClickListener {

    private BaseRecyclerView scheduleList;
    private TextView periodText;
    private ImageView avatarView;
    private TextView nameView;
    private TextView departmentView;
    private TextView titleView;
    private ScheduleAdapter adapter;
    private List<ScheduleEntity> schedules = new ArrayList<>();
    private SchedulingApi scheduleService;
    /**
     * This is null when the Intent lacks the extra; requests then send an empty doctor id and the
     * header views keep their layout defaults.
     */
    private HomeData.DoctorInfo doctorInfo;
    private String startDate;
    private String endDate;


    @Override
    protected void initData(Bundle savedInstanceState) {
        doctorInfo = (HomeData.DoctorInfo) getIntent().getSerializableExtra("extra_doctor_info");

        scheduleService = new SchedulingApi();

        // Both ends of the week come from today's date formatted with DateUtils.DATE_FORMAT.
        startDate = DateUtils.getWeekStart(DateUtils.DATE_FORMAT.format(new Date()));
        endDate = DateUtils.getWeekEnd(DateUtils.DATE_FORMAT.format(new Date()));

        loadSchedules(startDate, endDate);
        // The label shows the full start date and only the characters at index 8 and 9 of the end
        // date; an end string shorter than ten characters throws StringIndexOutOfBoundsException.
        periodText.setText(String.format("%s~%s", startDate, endDate.substring(8, 10)));

        showDoctorInfo();
    }

    /**
     * The adapter is created on the first successful load; later loads reuse it because schedules
     * is refilled in place.
     */
    private void refreshView() {
        if (adapter == null) {
            adapter = new ScheduleAdapter(this, schedules);
            scheduleList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        periodText.setText(String.format("%s~%s", startDate, endDate.substring(8, 10)));
    }

    private void loadSchedules(final String start, final String end) {
        scheduleService.listScheduling(doctorInfo == null ? "" : doctorInfo.doctorid,
                start, end, new RequestCallback<ScheduleEntity>() {
                    @Override
                    public void onError(Exception e) {
                        super.onError(e);

                        if (e instanceof ApiException) {
                            // Code 1 means there is no schedule: a dialog two thirds of the screen
                            // wide, 720 px on a 1080 px screen, is shown with a button that closes
                            // it.
                            if (((ApiException) e).getCode() == 1) {
                                //无排班信息
                                final View view = View.inflate(ScheduleManageActivity.this,
                                        R.layout.dialog_no_schedule, null);
                                final Dialog dialog = DialogUtils.showCustomDialog(
                                        ScheduleManageActivity.this, view,
                                        ScreenUtils.getScreenWidth() * 2 / 3);
                                final Button confirmBtn = (Button) view.findViewById(R.id.btn_confirm_right);
                                confirmBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                            } else {
                                DialogUtils.showToast(ScheduleManageActivity.this, e.getMessage());
                            }
                        } else {
                            // Errors that are not ApiException get a fixed message instead of
                            // their own text.
                            DialogUtils.showToast(ScheduleManageActivity.this, "数据加载失败");
                        }
                    }

                    @Override
                    public void onListSuccess(List<ScheduleEntity> data) {
                        super.onListSuccess(data);

                        // The list is cleared even when data is null or empty, so a week with no
                        // entries shows an empty list rather than the previous week.
                        schedules.clear();
                        if (data != null && !data.isEmpty()) {
                            schedules.addAll(data);
                        }

                        // The shown range moves only here, after a successful load.
                        startDate = start;
                        endDate = end;
                        refreshView();
                    }

                    // Schedules are neither cached nor retried, so each week change hits the
                    // server once.
                    @Override
                    public boolean isCacheable() {
                        return false;
                    }

                    @Override
                    public boolean isRetryable() {
                        return false;
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The loading dialog opened here is dismissed in onFinish.
                        DialogUtils.showLoading(ScheduleManageActivity.this);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        DialogUtils.dismissLoading(ScheduleManageActivity.this);
                    }
                });
    }

    @Override
    protected void initView() {
        titleBar.setTitle("排班管理");

        setContentView(R.layout.activity_schedule_manage);

        scheduleList = (BaseRecyclerView) findViewById(R.id.recycle_view_schedule);
        periodText = (TextView) findViewById(R.id.tv_period);
        avatarView = (CircleImageView) findViewById(R.id.iv_avatar);
        nameView = (TextView) findViewById(R.id.tv_doctor_name);
        departmentView = (TextView) findViewById(R.id.tv_department);
        titleView = (TextView) findViewById(R.id.tv_title);

        findViewById(R.id.tv_left_controller).setOnClickListener(this);
        findViewById(R.id.tv_right_controller).setOnClickListener(this);
    }

    /**
     * Does nothing when doctorInfo is null.
     */
    private void showDoctorInfo() {
        if (doctorInfo != null) {
            new ImageLoader(this).display(avatarView, doctorInfo.avatar, R.mipmap.avater_unknown);
            nameView.setText(doctorInfo.name);
            departmentView.setText(doctorInfo.dept);
            titleView.setText(doctorInfo.duty);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The previous week runs from seven days before startDate to the day before it; a
            // start on day 8 loads days 1 to 7.
            case R.id.tv_left_controller:
                //上一周
                loadSchedules(DateUtils.subtractDays(startDate, 7),
                        DateUtils.subtractDays(startDate, 1));
                break;

            // The next week runs from the day after endDate to seven days after it; an end on day
            // 14 loads days 15 to 21.
            case R.id.tv_right_controller:
                //下一周
                loadSchedules(DateUtils.shiftDate(endDate, 1),
                        DateUtils.shiftDate(endDate, 7));
                break;
        }
    }
}
