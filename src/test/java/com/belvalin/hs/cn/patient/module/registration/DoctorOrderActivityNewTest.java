/*
 * Exercises the booking screen against the test server. open builds the screen for the expert or
 * the general clinic and waits until next month's calendar page marks at least one day. marked
 * finds the marked days by drawing each day of a month through the page's renderer on an
 * off-screen canvas and checking the marker view, while expected derives the days the weekly
 * schedule implies. choose turns to next month and taps a day by its grid position, which loads
 * that day's slots, and book taps a slot's reservation button and confirms. The tests cover the
 * calendar marks, a recorded booking, a second booking of a taken slot, and refusal by signing
 * status.
 */
package com.belvalin.hs.cn.patient.module.registration;

import static com.belvalin.hs.cn.patient.module.registration.Registrations.dialogText;
import static com.belvalin.hs.cn.patient.module.registration.Registrations.press;
import static com.belvalin.hs.cn.patient.module.registration.Registrations.row;
import static com.belvalin.hs.cn.patient.module.registration.Registrations.settle;
import static com.belvalin.hs.cn.patient.module.registration.Registrations.text;
import static com.belvalin.hs.g.cn.patient.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.cn.patient.module.myreservation.OutpatientRegisterActivity;
import com.belvalin.hs.g.cn.patient.Backend;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.view.calendar.component.CalendarAdapter;
import com.belvalin.hs.g.cn.patient.view.calendar.component.DayState;
import com.belvalin.hs.g.cn.patient.view.calendar.model.CalendarDate;
import com.belvalin.hs.g.cn.patient.view.calendar.view.CalendarDay;
import com.belvalin.hs.g.cn.patient.view.calendar.view.DayItem;
import com.belvalin.hs.g.cn.patient.view.calendar.view.DayViewBase;
import com.belvalin.hs.g.cn.patient.view.calendar.view.MonthPager;
import com.belvalin.hs.server.RegistrationRoutes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class DoctorOrderActivityNewTest {

    /** 赵志强's clinic days (his weekly schedule in the start data). */
    private static final Set<DayOfWeek> EXPERT_DAYS = EnumSet.of(DayOfWeek.MONDAY, DayOfWeek.WEDNESDAY, DayOfWeek.THURSDAY);

    @Rule
    public Backend backend = new Backend();

    /**
     * open sets both fields, and some tests call open more than once, so each call replaces them
     * with the new screen's views.
     */
    private DoctorOrderActivityNew screen;
    private RecyclerView slots;

    /** Opens the booking screen of 同仁医院 心血管内科, for the expert 赵志强 or the general clinic, once the number sources are in. */
    private void open(String signStatus, boolean expert) {
        Registrations.signIn(backend, signStatus);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoctorOrderActivityNew.class)
                .putExtra("enterType", expert ? "expertClinic" : "generalClinic").putExtra("hospitalInfo", Registrations.hospital())
                .putExtra("deptCode", Registrations.DEPT).putExtra("orderNumType", expert ? "102" : "100").putExtra("deptName", "心血管内科");
        if (expert) {
            // Only the expert entry carries a doctor item, and the general clinic screen is opened
            // without one.
            intent.putExtra("doctorInfo", Registrations.doctor());
        }
        screen = Robolectric.buildActivity(DoctorOrderActivityNew.class, intent).setup().get();
        slots = screen.findViewById(R.id.rv_schedule);
        settle();
        // The calendar's data arrives asynchronously, so open returns only once next month shows a
        // mark. Next month is used because the current month may have no days after today left.
        await(() -> !marked(1).isEmpty());
    }

    /** The month page of the calendar this many months from now. */
    private DayItem page(int months) {
        MonthPager pager = screen.findViewById(R.id.calendar_view);
        // The adapter keeps three month pages in rotation, so the page for an offset is found by
        // adding it to CENTER_POSITION and taking the remainder by 3.
        return ((CalendarAdapter) pager.getAdapter()).getDayItems().get((MonthPager.CENTER_POSITION + months) % 3);
    }

    /** The days of that month the calendar draws with a mark. */
    private Set<LocalDate> marked(int months) {
        // renderer is a private field of the page, read by reflection. Drawing a day through it
        // sets its marker view's visibility, which is the only thing inspected.
        DayViewBase dayView = ReflectionHelpers.getField(page(months), "renderer");
        // The 60 by 60 bitmap only gives drawDay somewhere to draw, and its pixels are never read.
        Canvas canvas = new Canvas(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888));
        // A TreeSet keeps the dates in order, so iterator().next() in the tests yields the
        // earliest marked day.
        Set<LocalDate> marked = new TreeSet<>();
        for (LocalDate d : month(months)) {
            CalendarDate date = new CalendarDate(d.getYear(), d.getMonthValue(), d.getDayOfMonth());
            // Each day is drawn on its own and its marker is checked right after, before the next
            // draw resets it.
            dayView.drawDay(canvas, new CalendarDay(date, DayState.CURRENT_MONTH), 60, 60);
            if (dayView.findViewById(R.id.maker).getVisibility() == View.VISIBLE) {
                marked.add(d);
            }
        }
        return marked;
    }

    private static List<LocalDate> month(int months) {
        List<LocalDate> days = new ArrayList<>();
        LocalDate first = LocalDate.now().plusMonths(months).withDayOfMonth(1);
        // The loop stops once a step crosses into the next month, so the list holds the 28 to 31
        // dates from the 1st on.
        for (LocalDate d = first; d.getMonth() == first.getMonth(); d = d.plusDays(1)) {
            days.add(d);
        }
        return days;
    }

    /** The days of that month after today on these weekdays. */
    private static Set<LocalDate> expected(int months, Set<DayOfWeek> weekdays) {
        Set<LocalDate> days = new TreeSet<>();
        for (LocalDate d : month(months)) {
            // Only days strictly after today count, so today and earlier days are expected to be
            // unmarked.
            if (d.isAfter(LocalDate.now()) && weekdays.contains(d.getDayOfWeek())) {
                days.add(d);
            }
        }
        return days;
    }

    /** Turns to next month and taps this day of it. */
    private void choose(LocalDate day) {
        screen.findViewById(R.id.but_next).performClick();
        settle();
        DayItem page = page(1);
        // The grid is taken to start on a Sunday. getValue runs from Monday 1 to Sunday 7, so the
        // value modulo 7 is how many days the grid's first Sunday lies before the 1st. If the 1st
        // is a Wednesday (3), the grid starts three days earlier, and if it is a Sunday (7 % 7 =
        // 0), it starts on the 1st.
        LocalDate sunday = day.withDayOfMonth(1).minusDays(day.withDayOfMonth(1).getDayOfWeek().getValue() % 7);
        // This is the cell index counted from that Sunday in rows of seven. A day ten days after
        // it is cell 10: row 1, column 3.
        int cell = (int) (day.toEpochDay() - sunday.toEpochDay());
        // The tap lands in the centre of the cell, taking seven equal columns across the page and
        // six equal rows down it. For cell 10 on a page 700 wide, x = 3.5 × 100 = 350.
        float x = (cell % 7 + 0.5f) * page.getWidth() / 7;
        float y = (cell / 7 + 0.5f) * page.getHeight() / 6;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap. Each event comes from obtain's
        // pool and is recycled after dispatch.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
            page.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
    }

    /** The expert's number sources of that day on the server. */
    private List<JSONObject> sourcesOn(LocalDate day) {
        List<JSONObject> sources = new ArrayList<>();
        for (JSONObject n : Registrations.expertSources(backend)) {
            // LocalDate.toString gives yyyy-MM-dd, which is the form scheduleDate must have for a
            // match.
            if (n.getString("scheduleDate").equals(day.toString())) {
                sources.add(n);
            }
        }
        return sources;
    }

    /** Presses 预约 on a slot and confirms. */
    private void book(int position) {
        row(slots, position).findViewById(R.id.tv_yuyue).performClick();
        settle();
        press(R.id.btn_confirm_right);
    }

    @Test
    public void bookingAnExpertsNumberSourceIsRecordedAndLeadsToMyRegistrations() {
        open("2", true);
        LocalDate day = marked(1).iterator().next();
        choose(day);
        List<JSONObject> sources = sourcesOn(day);
        JSONObject first = sources.get(0);
        String time = first.getString("startTime") + "-" + first.getString("endTime");
        // The slot list has one row per server source of that day, and row 0 must match the first
        // source.
        assertEquals(sources.size(), slots.getAdapter().getItemCount());
        // timeRange "1" shows as 上午, and any other value shows as 下午.
        assertEquals("1".equals(first.getString("timeRange")) ? "上午" : "下午", text(row(slots, 0), R.id.but_noon));
        assertEquals(time, text(row(slots, 0), R.id.tv_time));
        assertEquals("50.00元", text(screen.getWindow().getDecorView(), R.id.tv_order_money));
        assertEquals("赵志强", text(screen.getWindow().getDecorView(), R.id.tv_name));

        row(slots, 0).findViewById(R.id.tv_yuyue).performClick();
        assertEquals("您是否预约心血管内科\n" + day + " " + time + "的号源", dialogText());
        press(R.id.btn_confirm_right);
        // The booking answer arrives off the main thread, so the test waits for the success
        // dialog.
        await(() -> dialogText().equals("恭喜您，预约成功！"));
        press(R.id.btn_confirm_right);
        assertEquals(OutpatientRegisterActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        JSONObject order = RegistrationRoutes.registrations(backend.server, Registrations.MOBILE).get(0);
        assertEquals("1", order.getString("orderStatus"));
        assertEquals(day.toString(), order.getString("reservationDate"));
        assertEquals(first.getString("startTime"), order.getString("startTime"));
        assertEquals("赵志强", order.getString("doctorName"));
        // remainNum "0" after one booking shows that the first source had a single place.
        assertEquals("0", sourcesOn(day).get(0).getString("remainNum"));
    }

    @Test
    public void theCalendarMarksTheDaysWithNumberSourcesFromTomorrowOn() {
        open("2", true);
        // The current month is checked as well, and its expected set excludes today and the days
        // before it.
        assertEquals(expected(0, EXPERT_DAYS), marked(0));
        assertEquals(expected(1, EXPERT_DAYS), marked(1));
        // Reopening in the same test builds the general clinic screen, replacing screen and slots,
        // with marks expected on every weekday from Monday to Friday.
        open("2", false);
        assertEquals(expected(1, EnumSet.range(DayOfWeek.MONDAY, DayOfWeek.FRIDAY)), marked(1));
    }

    @Test
    public void aTakenNumberSourceIsRefusedAndNoLongerOffered() {
        open("2", true);
        LocalDate day = marked(1).iterator().next();
        choose(day);
        List<JSONObject> sources = sourcesOn(day);
        book(0);
        await(() -> dialogText().equals("恭喜您，预约成功！"));

        // No reload follows the success, so row 0 still shows the source just taken, and booking
        // it again is refused.
        book(0);
        await(() -> dialogText().startsWith("预约失败"));
        assertEquals("预约失败：该号源已约满 请重试！", dialogText());
        press(R.id.btn_confirm_right);
        // After the failure is confirmed, the list reloads without the taken source, so the former
        // second source moves up to row 0.
        await(() -> slots.getAdapter().getItemCount() == sources.size() - 1);
        assertEquals(sources.get(1).getString("startTime") + "-" + sources.get(1).getString("endTime"), text(row(slots, 0), R.id.tv_time));
        assertEquals(1, RegistrationRoutes.registrations(backend.server, Registrations.MOBILE).size());
    }

    @Test
    public void onlyAPatientWhoseSigningIsApprovedMayBook() {
        // Each case pairs a signing status with the refusal message it produces. Status "2", used
        // by the other tests, is the one that allows booking.
        String[][] cases = {{"3", "您的签约正在审核中。"}, {"1", "您还未签约家庭医生，请前往家庭医生签约"}};
        for (String[] c : cases) {
            open(c[0], true);
            choose(marked(1).iterator().next());
            row(slots, 0).findViewById(R.id.tv_yuyue).performClick();
            assertEquals(c[1], dialogText());
        }
        // Neither refused status leaves a registration on the server.
        assertTrue(RegistrationRoutes.registrations(backend.server, Registrations.MOBILE).isEmpty());
    }
}
