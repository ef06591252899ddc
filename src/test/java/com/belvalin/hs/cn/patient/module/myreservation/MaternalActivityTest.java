/*
 * Robolectric test for the "puerpera" booking list. It calls Bookings.signIn, books one entry on a
 * day from Bookings.nextDay and opens the screen with start. It then checks the row text, the
 * intent a row click starts, and a confirmed cancel that empties the list.
 */
package com.belvalin.hs.cn.patient.module.myreservation;

import static com.belvalin.hs.g.cn.patient.Backend.await;
import static com.belvalin.hs.g.cn.patient.Backend.next;
import static com.belvalin.hs.g.cn.patient.module.childhealth.Bookings.row;
import static com.belvalin.hs.g.cn.patient.module.childhealth.Bookings.rowText;
import static com.belvalin.hs.g.cn.patient.Backend.start;
import static java.time.DayOfWeek.FRIDAY;
import static java.time.DayOfWeek.MONDAY;
import static java.time.DayOfWeek.THURSDAY;
import static java.time.DayOfWeek.TUESDAY;
import static java.time.DayOfWeek.WEDNESDAY;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.Backend;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.module.childhealth.Bookings;
import com.belvalin.hs.server.BookingRoutes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class MaternalActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void thePregnancyCardAppointmentIsListedWithItsTicketAndCancellingTheLastLeavesTheEmptyState() {
        Bookings.signIn(backend.server);
        LocalDate day = Bookings.nextDay(MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY);
        Bookings.book("puerpera", day, "李娟", Bookings.WOMAN_ID);
        MaternalActivity screen = start(MaternalActivity.class, new Intent(RuntimeEnvironment.getApplication(), MaternalActivity.class));
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.reservation);
        await(() -> list.getAdapter().getItemCount() == 1);
        // Name and time are joined with a space so that one assert checks both against the centre
        // name and the booked day.
        assertEquals(Bookings.CENTRE_NAME + " " + day, rowText(list, 0, R.id.jcName) + " " + rowText(list, 0, R.id.jcTime));
        row(list, 0).performClick();
        // The row click's intent must carry type 3; the default of 0 makes a missing extra fail.
        assertEquals(3, next(screen).getIntExtra("type", 0));

        row(list, 0).findViewById(R.id.cancel).performClick();
        // Bookings.answer gets the prompt text and true to accept the cancel.
        Bookings.answer("是否取消当前预约", true);
        await(() -> list.getAdapter().getItemCount() == 0);
        // The stored booking's status reads "2", and the empty-state label shows once no rows
        // remain.
        assertEquals("2", BookingRoutes.bookings(backend.server, Bookings.MOBILE).get(0).getString("status"));
        assertEquals("暂无数据", ((TextView) screen.findViewById(R.id.common_status_message)).getText().toString());
    }
}
