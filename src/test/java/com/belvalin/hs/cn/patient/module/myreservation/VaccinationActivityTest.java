/*
 * Robolectric test for the "vaccinate" booking list. With no bookings, the status overlay shows
 * its empty message. After a booking is made, a tap on the overlay reloads the list. A confirmed
 * cancel then empties it and sets the stored status to "2".
 */
package com.belvalin.hs.cn.patient.module.myreservation;

import static com.belvalin.hs.g.cn.patient.Backend.await;
import static com.belvalin.hs.g.cn.patient.Backend.start;
import static java.time.DayOfWeek.SATURDAY;
import static java.time.DayOfWeek.THURSDAY;
import static java.time.DayOfWeek.TUESDAY;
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

@RunWith(RobolectricTestRunner.class)
public class VaccinationActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void withoutReservationsTheEmptyStateShowsTappingItLoadsAgainAndCancellingEndsTheBooking() {
        Bookings.signIn(backend.server);
        VaccinationActivity screen = start(VaccinationActivity.class, new Intent(RuntimeEnvironment.getApplication(), VaccinationActivity.class));
        // The overlay may not exist yet, so its null check comes before the message is read.
        await(() -> screen.findViewById(R.id.common_status_overlay) != null
                && "暂无数据".equals(((TextView) screen.findViewById(R.id.common_status_message)).getText().toString()));

        Bookings.book("vaccinate", Bookings.nextDay(TUESDAY, THURSDAY, SATURDAY), "王小明", Bookings.CHILD_ID);
        screen.findViewById(R.id.common_status_overlay).performClick();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.reservation);
        // The reload counts as done only once the row is listed and the overlay has been removed.
        await(() -> list.getAdapter().getItemCount() == 1 && screen.findViewById(R.id.common_status_overlay) == null);
        assertEquals(Bookings.CENTRE_NAME, Bookings.rowText(list, 0, R.id.jcName));

        // The cancel prompt is answered with true, and the list must drop to zero rows.
        Bookings.row(list, 0).findViewById(R.id.cancel).performClick();
        Bookings.answer("是否取消当前预约", true);
        await(() -> list.getAdapter().getItemCount() == 0);
        assertEquals("2", BookingRoutes.bookings(backend.server, Bookings.MOBILE).get(0).getString("status"));
    }
}
