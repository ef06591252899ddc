/*
 * Robolectric tests of the home screen inside MainActivity, run against the Backend rule. Each
 * test first sets state on the server-side Account or the location system property. It then opens
 * the activity, waits until the home fragment's view shows that state, and reads its text views
 * and clicks its entries. click idles the main looper and returns the next started intent, so each
 * entry's target class and extras can be checked. A null intent means the click opened a dialog
 * instead of a screen.
 */
package com.belvalin.hs.g.cn.patient.module.home;

import static com.belvalin.hs.g.cn.patient.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.cn.patient.module.inquiry.MakeInquiryActivity;
import com.belvalin.hs.cn.patient.module.registration.HospitalListActivity;
import com.belvalin.hs.g.cn.patient.Backend;
import com.belvalin.hs.g.cn.patient.MainActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.AccountManager;
import com.belvalin.hs.g.cn.patient.api.HospitalRepository;
import com.belvalin.hs.g.cn.patient.entity.HomeData;
import com.belvalin.hs.g.cn.patient.entity.User;
import com.belvalin.hs.g.cn.patient.entity.api.HospitalItem;
import com.belvalin.hs.g.cn.patient.entity.event.HospitalUpdateEvent;
import com.belvalin.hs.g.cn.patient.entity.event.MeasureSuccessEvent;
import com.belvalin.hs.g.cn.patient.module.childhealth.AppointmentActivity;
import com.belvalin.hs.g.cn.patient.module.home.measure.MeasureHomeNewActivity;
import com.belvalin.hs.g.cn.patient.module.home.schedule.ScheduleManageActivity;
import com.belvalin.hs.server.Account;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * As a JUnit rule, Backend wraps every test and supplies the server and sign-in used in
     * signIn.
     */
    @Rule
    public Backend backend = new Backend();

    /**
     * Server-side record of the signed-in user; tests change it before openHome so that the home
     * load picks the change up.
     */
    private Account account;
    private MainActivity main;
    /**
     * Root view of the HomeFragment found by openHome; if no HomeFragment is attached it stays
     * null, and text and click then throw NullPointerException.
     */
    private View home;

    /**
     * The local user is stored with signStatus "1". Tests needing another state change the server
     * Account instead, and the first test checks that the home load replaces the local value with
     * the server's.
     */
    @Before
    public void signIn() {
        User user = backend.signIn("13800000001", "abc123");
        account = backend.server.user(user.account);
        user.signStatus = "1";
        AccountManager.getInstance().setUser(user);
    }

    /**
     * The location is passed through a JVM-wide system property, so without this the next test in
     * the same JVM would start with a location.
     */
    @After
    public void clearLocation() {
        System.clearProperty("patient.location");
    }

    /**
     * setup drives the activity through create, start, resume and visible before the fragments are
     * searched; if several HomeFragments were attached, the last one found would win.
     */
    private void openHome() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                home = f.getView();
            }
        }
    }

    /**
     * Assumes the id names a TextView inside the home view; a wrong id gives a
     * NullPointerException or ClassCastException.
     */
    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Idling the main looper lets posted work such as a dialog or an activity start run before the
     * started intent is taken from the queue; returns null when nothing was started.
     */
    private Intent click(int id) {
        home.findViewById(id).performClick();
        shadowOf(main.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * A missing extra casts to null, and getHospitalName then throws NullPointerException.
     */
    private String hospitalOf(Intent intent, String key) {
        return ((HospitalItem) intent.getSerializableExtra(key)).getHospitalName();
    }

    /**
     * Appends one pressure and one sugar record, both dated today, to the server Account; a later
     * call adds newer records, which the reload test expects to be shown.
     */
    private void measure(String systolic, String diastolic, String fpg) {
        JSONObject bp = new JSONObject();
        bp.put("systolic", systolic);
        bp.put("diastolic", diastolic);
        bp.put("postDate", LocalDate.now().toString());
        account.pressures.add(bp);
        JSONObject bs = new JSONObject();
        bs.put("fpg", fpg);
        bs.put("postDate", LocalDate.now().toString());
        account.bloodSugars.add(bs);
    }

    @Test
    public void signedUserSeesDoctorScheduleAndMeasurementsAndEntriesCarryTheSignedHospital() {
        // Signed state "2" with sign type "1" and doctor "2001" exists only on the server until
        // the home load runs.
        account.signStatus = "2";
        account.signType = "1";
        account.signDoctorId = "2001";
        measure("120", "80", "5.6");
        openHome();
        // The doctor's name appearing is the signal that the home data has loaded.
        await(() -> text(R.id.tv_doctor_name).equals("王丽华"));

        // One expected schedule line per weekday, Monday first, with a placeholder on empty days.
        String[] week = {"上午 全科门诊    下午 家庭医生签约服务", "上午 全科门诊", "下午 慢病随访",
                "上午 全科门诊    下午 全科门诊", "上午 全科门诊", "暂无", "暂无"};
        // getDayOfWeek().getValue() runs from 1 for Monday to 7 for Sunday, so subtracting 1
        // indexes the array; on a Wednesday it picks week[2].
        assertEquals(week[LocalDate.now().getDayOfWeek().getValue() - 1], text(R.id.tv_today_schedule));
        assertEquals("长宁区天山路街道社区卫生服务中心", text(R.id.tv_hospital_address));
        assertEquals("区内签约", text(R.id.tv_sign_type));
        assertEquals("120", text(R.id.tv_bp_systolic_value));
        assertEquals("80", text(R.id.tv_bp_diastolic_value));
        assertEquals("5.6", text(R.id.tv_blood_sugar_value));
        // A signed user gets no scan entry.
        assertEquals(View.GONE, home.findViewById(R.id.img_scan).getVisibility());
        assertEquals("2", AccountManager.getInstance().getUser().signStatus);

        Intent schedule = click(R.id.tv_more_schedule);
        assertEquals(ScheduleManageActivity.class.getName(), schedule.getComponent().getClassName());
        assertEquals("2001", ((HomeData.DoctorInfo) schedule.getSerializableExtra("extra_doctor_info")).doctorid);
        assertEquals(HospitalListActivity.class.getName(), click(R.id.tv_register).getComponent().getClassName());
        assertEquals(MakeInquiryActivity.class.getName(), click(R.id.iv_doctor_avatar).getComponent().getClassName());
        Intent vaccine = click(R.id.tv_vaccine);
        assertEquals("vaccinate", vaccine.getStringExtra("enterType"));
        assertEquals("长宁区天山路街道社区卫生服务中心", hospitalOf(vaccine, "info"));
        // The measurements are passed on as formatted strings with units: 120 and 80 become
        // 120/80mmHg, and 5.6 becomes 5.6mmol/L.
        Intent measureHome = click(R.id.tv_measure_detail);
        assertEquals(MeasureHomeNewActivity.class.getName(), measureHome.getComponent().getClassName());
        assertEquals("120/80mmHg", measureHome.getStringExtra("extra_bp_value"));
        assertEquals("5.6mmol/L", measureHome.getStringExtra("extra_bs_value"));
    }

    @Test
    public void unsignedUserIsSentToTheNearestCommunityHospitalAndRefusedRegistration() {
        // beside the closed 程家桥 centre: the card names it, signing goes to the nearest open one
        System.setProperty("patient.location", "31.2024,121.3773");
        openHome();
        // Any text in the location view marks that the nearest-hospital lookup has finished.
        await(() -> !text(R.id.tv_sign_location).isEmpty());

        assertEquals("长宁区程家桥街道社区卫生服务中心", text(R.id.tv_sign_location));
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_doctor_without_data).getVisibility());
        Intent sign = click(R.id.ll_sign);
        assertEquals(DoctorsSignActivity.class.getName(), sign.getComponent().getClassName());
        assertEquals("长宁区仙霞新村街道社区卫生服务中心", hospitalOf(sign, "extra_hospital_info"));
        Intent introduce = click(R.id.tv_sign_introduce);
        assertEquals(SignIntroduceActivity.class.getName(), introduce.getComponent().getClassName());
        assertEquals("长宁区仙霞新村街道社区卫生服务中心", hospitalOf(introduce, "extra_hospital_info"));
        Intent child = click(R.id.tv_child_healthcare);
        assertEquals(AppointmentActivity.class.getName(), child.getComponent().getClassName());
        assertEquals("examine", child.getStringExtra("enterType"));
        // The child-healthcare entry carries the card's hospital, not the one the signing entries
        // carry.
        assertEquals("长宁区程家桥街道社区卫生服务中心", hospitalOf(child, "info"));
        assertEquals("puerpera", click(R.id.tv_puerpera).getStringExtra("enterType"));
        assertEquals(ScanActivity.class.getName(), click(R.id.img_scan).getComponent().getClassName());

        // Registration starts no activity; the refusal comes as a custom confirm dialog, whose
        // message is read below.
        assertNull(click(R.id.tv_register));
        TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_msg);
        assertEquals("您还未签约家庭医生，\n请前往家庭医生签约!", msg.getText().toString());
    }

    @Test
    public void withoutALocationTheDefaultHospitalStandsAndPendingSigningIsRefused() {
        // Status "3" is a pending signing, and no location property is set, so the location text
        // stays empty and the default hospital is used.
        account.signStatus = "3";
        openHome();
        // Waits both for the local user to reach the pending state and for hospitals to be cached,
        // because the checks below depend on each.
        await(() -> AccountManager.getInstance().getUser().signing() && new HospitalRepository().hasCachedHospitals());

        assertEquals("", text(R.id.tv_sign_location));
        assertEquals(View.GONE, home.findViewById(R.id.img_scan).getVisibility());
        assertEquals("长宁区天山路街道社区卫生服务中心", hospitalOf(click(R.id.tv_vaccine), "info"));
        // While signing is pending, the sign entry shows an alert dialog and register shows a
        // custom dialog, both with the same message.
        assertNull(click(R.id.ll_sign));
        assertEquals("您的签约正在审核中。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(click(R.id.tv_register));
        TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_msg);
        assertEquals("您的签约正在审核中。", msg.getText().toString());

        // the home opened next, once there is a location, names the nearest centre
        System.setProperty("patient.location", "31.2101,121.4356");
        // A second MainActivity is built, and openHome repoints main and home at it, so the wait
        // reads the new screen.
        openHome();
        await(() -> text(R.id.tv_sign_location).equals("长宁区新华街道社区卫生服务中心"));
    }

    @Test
    public void pullingDownAMeasurementAndAHospitalUpdateReloadTheCard() {
        measure("120", "80", "5.6");
        openHome();
        await(() -> text(R.id.tv_blood_sugar_value).equals("5.6"));

        measure("130", "85", "6.1");
        EventBus.getDefault().post(new MeasureSuccessEvent(1, "130/85"));
        // The event only carries the pressure; the awaited sugar value 6.1 exists only on the
        // server, so it can appear only through a reload.
        await(() -> text(R.id.tv_blood_sugar_value).equals("6.1"));
        assertEquals("130", text(R.id.tv_bp_systolic_value));

        measure("118", "76", "5.2");
        View pull = home.findViewById(R.id.pull_view);
        // All four events share one down time t; y goes 10, 200, 600 and ends with an up at 600, a
        // 590-pixel drag downward at x 100.
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200},
                {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
        await(() -> text(R.id.tv_blood_sugar_value).equals("5.2"));
        assertEquals("118", text(R.id.tv_bp_systolic_value));

        // The location is set before the event, so the reload finds the nearest centre without the
        // screen being reopened.
        System.setProperty("patient.location", "31.2101,121.4356");
        EventBus.getDefault().post(new HospitalUpdateEvent());
        await(() -> text(R.id.tv_sign_location).equals("长宁区新华街道社区卫生服务中心"));
    }
}
