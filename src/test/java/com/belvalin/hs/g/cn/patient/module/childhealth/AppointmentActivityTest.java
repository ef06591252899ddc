/*
 * Runs the appointment calendar against the test server, with each test signed in through the
 * shared Bookings helpers. It waits until a day shows the free-slot mark, taps that day and reads
 * the slot rows. Booking a vaccination follows the flow through the personal-info form to the QR
 * ticket, and the booked slot then drops out of the offer. The examination calendar is checked for
 * which cells are marked and for lazy loading of later months. Picking another centre on the map
 * reloads the calendar for that centre.
 */
package com.belvalin.hs.g.cn.patient.module.childhealth;

import static com.belvalin.hs.g.cn.patient.Backend.await;
import static com.belvalin.hs.g.cn.patient.module.childhealth.Bookings.CENTRE_NAME;
import static com.belvalin.hs.g.cn.patient.module.childhealth.Bookings.marked;
import static com.belvalin.hs.g.cn.patient.module.childhealth.Bookings.nextDay;
import static com.belvalin.hs.g.cn.patient.module.childhealth.Bookings.open;
import static com.belvalin.hs.g.cn.patient.module.childhealth.Bookings.tapDay;
import static com.belvalin.hs.g.cn.patient.Backend.next;
import static com.belvalin.hs.g.cn.patient.module.childhealth.Bookings.rowText;
import static com.belvalin.hs.g.cn.patient.Backend.start;
import static com.belvalin.hs.g.cn.patient.Backend.text;
import static com.belvalin.hs.g.cn.patient.Backend.type;
import static com.belvalin.hs.g.cn.patient.view.calendar.component.DayState.CURRENT_MONTH;
import static com.belvalin.hs.g.cn.patient.view.calendar.component.DayState.NEXT_MONTH;
import static java.time.DayOfWeek.FRIDAY;
import static java.time.DayOfWeek.MONDAY;
import static java.time.DayOfWeek.SATURDAY;
import static java.time.DayOfWeek.SUNDAY;
import static java.time.DayOfWeek.THURSDAY;
import static java.time.DayOfWeek.TUESDAY;
import static java.time.DayOfWeek.WEDNESDAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.g.cn.patient.Backend;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.entity.api.ReservationItem;
import com.belvalin.hs.g.cn.patient.module.MapActivity;
import com.belvalin.hs.g.cn.patient.module.healthcheckup.PersonalInfoActivity;
import com.belvalin.hs.g.cn.patient.module.healthcheckup.QRCodeActivity;
import com.belvalin.hs.server.BookingRoutes;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppointmentActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Before
    public void signIn() {
        Bookings.signIn(backend.server);
    }

    /**
     * Holds the slot rows of the day last tapped; its adapter count is how the tests count the
     * free slots.
     */
    private static RecyclerView slots(AppointmentActivity a) {
        return (RecyclerView) a.findViewById(R.id.rv_schedule);
    }

    @Test
    public void bookingAVaccinationShowsTheTicketWithItsQrCodeAndTheSlotIsNoLongerOffered() throws Exception {
        // Vaccination days in the server's start data fall on Tuesday, Thursday and Saturday; the
        // first such day from tomorrow is used.
        LocalDate day = nextDay(TUESDAY, THURSDAY, SATURDAY);
        AppointmentActivity calendar = open("vaccinate");
        // Marks appear only after the month's schedule has loaded asynchronously, so the test
        // waits for the mark before tapping.
        await(() -> marked(calendar, day, CURRENT_MONTH));
        tapDay(calendar, day);
        // Five free half-hour rows from 08:00 on that day; booking the first leaves four, starting
        // at 08:30, as checked at the end.
        assertEquals(5, slots(calendar).getAdapter().getItemCount());
        assertEquals("08:00-08:30", rowText(slots(calendar), 0, R.id.tv_time));
        Bookings.row(slots(calendar), 0).findViewById(R.id.tv_yuyue).performClick();

        // The booking row hands over to the personal-info form with type 1 for a vaccination
        // (examinations use 2).
        Intent toPerson = next(calendar);
        assertEquals(PersonalInfoActivity.class.getName(), toPerson.getComponent().getClassName());
        assertEquals(1, toPerson.getIntExtra("type", 0));
        PersonalInfoActivity person = start(PersonalInfoActivity.class, toPerson);
        assertEquals(day.toString(), text(person, R.id.tv_date));
        assertEquals(Bookings.MOBILE, text(person, R.id.et_phone));
        type(person, R.id.et_name, "王小明");
        type(person, R.id.et_idcard, Bookings.CHILD_ID);
        type(person, R.id.et_birth_number, "A123456789");
        person.findViewById(R.id.btn_commit).performClick();
        Intent[] toTicket = new Intent[1];
        // The one-element array lets the lambda keep the intent it sees, since a lambda cannot
        // assign a local variable.
        await(() -> (toTicket[0] = next(person)) != null);

        List<JSONObject> held = BookingRoutes.bookings(backend.server, Bookings.MOBILE);
        assertEquals(1, held.size());
        JSONObject booking = held.get(0);
        // Joins the stored booking's fields into one string, so a single assert shows every
        // mismatch at once.
        assertEquals("王小明 " + Bookings.CHILD_ID + " A123456789 " + day + " 08:00",
                booking.getString("name") + " " + booking.getString("idCard") + " " + booking.getString("birthNo") + " "
                        + booking.getString("scheduleDate") + " " + booking.getString("startTime"));
        QRCodeActivity ticket = start(QRCodeActivity.class, toTicket[0]);
        assertEquals(CENTRE_NAME, text(ticket, R.id.tv_community_name));
        assertEquals(day + " 08:00-08:30", text(ticket, R.id.tv_date) + " " + text(ticket, R.id.tv_time_frame));
        assertEquals(booking.getString("numPassword"), text(ticket, R.id.tv_book_number));
        // The QR image is decoded and must carry the same booking number the ticket prints as
        // text.
        assertEquals(booking.getString("numPassword"), Bookings.qrText((ImageView) ticket.findViewById(R.id.iv_qrcode)));

        AppointmentActivity again = open("vaccinate");
        await(() -> marked(again, day, CURRENT_MONTH));
        tapDay(again, day);
        // A fresh calendar on the same day now lists one row fewer, and the booked 08:00 slot is
        // gone.
        assertEquals(4, slots(again).getAdapter().getItemCount());
        assertEquals("08:30-09:00", rowText(slots(again), 0, R.id.tv_time));
    }

    @Test
    public void theCalendarMarksTheDaysWithFreeSlotsOfTheChosenCentreAndListsTheTappedDaysSlots() {
        // Examination days fall on Monday, Wednesday and Friday.
        LocalDate day = nextDay(MONDAY, WEDNESDAY, FRIDAY);
        AppointmentActivity calendar = open("examine");
        await(() -> marked(calendar, day, CURRENT_MONTH));
        // Today never carries the mark, because slots are offered from tomorrow on, and Sunday has
        // none.
        assertFalse(marked(calendar, LocalDate.now(), CURRENT_MONTH));
        assertFalse(marked(calendar, nextDay(SUNDAY), CURRENT_MONTH));
        // The same date drawn as a cell of the following month's page stays unmarked: only
        // current-month cells show marks.
        assertFalse(marked(calendar, day, NEXT_MONTH));

        // Tapping today lists no rows at all.
        tapDay(calendar, LocalDate.now());
        assertEquals(0, slots(calendar).getAdapter().getItemCount());
        tapDay(calendar, day);
        assertEquals(3, slots(calendar).getAdapter().getItemCount());
        // Row 0 is a morning slot and row 2 an afternoon one; their labels are joined so one
        // assert covers both.
        assertEquals("上午 下午", rowText(slots(calendar), 0, R.id.but_noon) + " " + rowText(slots(calendar), 2, R.id.but_noon));
        assertEquals("儿童保健门诊", rowText(slots(calendar), 0, R.id.tv_doctor));
        Bookings.row(slots(calendar), 2).findViewById(R.id.tv_yuyue).performClick();
        ReservationItem item = (ReservationItem) next(calendar).getSerializableExtra("info");
        // The afternoon row hands on a slot that starts at 13:30 with time range 2.
        assertEquals(day + " 13:30 2", item.getScheduleDate() + " " + item.getStartTime() + " " + item.getTimeRange());

        // the month after next is loaded when paged to
        LocalDate later = LocalDate.now().withDayOfMonth(1).plusMonths(2);
        // Moves forward to the first Monday, Wednesday or Friday in the month two ahead, so the
        // date has free slots once that month loads.
        while (later.getDayOfWeek() != MONDAY && later.getDayOfWeek() != WEDNESDAY && later.getDayOfWeek() != FRIDAY) {
            later = later.plusDays(1);
        }
        // Before paging, that month has not been fetched, so the date is not marked yet.
        assertFalse(marked(calendar, later, CURRENT_MONTH));
        calendar.findViewById(R.id.but_next).performClick();
        calendar.findViewById(R.id.but_next).performClick();
        LocalDate loaded = later;
        // Two taps on next page reach the month two ahead and trigger its fetch; the mark appears
        // when the fetch returns.
        await(() -> marked(calendar, loaded, CURRENT_MONTH));

        // another centre picked on the map: a closed centre offers no slots
        calendar.findViewById(R.id.tv_all_hospital).performClick();
        Intent toMap = next(calendar);
        // The class name and the enter type are joined so one assert checks both.
        assertEquals(MapActivity.class.getName() + " order", toMap.getComponent().getClassName() + " " + toMap.getStringExtra("enterType"));
        // The calendar already shows the later month, so this tap needs no paging and still lists
        // the old centre's three rows.
        tapDay(calendar, later);
        assertEquals(3, slots(calendar).getAdapter().getItemCount());
        // Returns the map's result by hand with another centre's id and name.
        shadowOf(calendar).receiveResult(toMap, 250,
                new Intent().putExtra("hospital", Bookings.hospital("42503448700", "长宁区程家桥街道社区卫生服务中心")));
        assertEquals("长宁区程家桥街道社区卫生服务中心", text(calendar, R.id.tv_hospital_name));
        // The new centre offers nothing, so the list empties once its schedule arrives and the
        // date loses its mark.
        await(() -> slots(calendar).getAdapter().getItemCount() == 0);
        assertFalse(marked(calendar, later, CURRENT_MONTH));
    }
}
