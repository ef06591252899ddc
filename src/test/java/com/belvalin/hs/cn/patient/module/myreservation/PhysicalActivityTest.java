/*
 * Robolectric test for the "examine" booking list. Two bookings are listed. A row click goes to
 * QRCodeActivity carrying the booking's numPassword. A declined cancel changes nothing, and an
 * accepted one removes the row. After a third booking, a pull reloads the list. pullDown feeds a
 * hand-built touch gesture to the pull view.
 */
package com.belvalin.hs.cn.patient.module.myreservation;

import static com.belvalin.hs.g.cn.patient.Backend.await;
import static com.belvalin.hs.g.cn.patient.module.childhealth.Bookings.answer;
import static com.belvalin.hs.g.cn.patient.Backend.next;
import static com.belvalin.hs.g.cn.patient.module.childhealth.Bookings.row;
import static com.belvalin.hs.g.cn.patient.module.childhealth.Bookings.rowText;
import static com.belvalin.hs.g.cn.patient.Backend.start;
import static java.time.DayOfWeek.FRIDAY;
import static java.time.DayOfWeek.MONDAY;
import static java.time.DayOfWeek.WEDNESDAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.g.cn.patient.Backend;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.entity.api.SubscribeItem;
import com.belvalin.hs.g.cn.patient.module.childhealth.Bookings;
import com.belvalin.hs.g.cn.patient.module.healthcheckup.QRCodeActivity;
import com.belvalin.hs.server.BookingRoutes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhysicalActivityTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Sends down at y 100, moves to 400 and 700, then up at 700, all at x 100 with one timestamp.
     * Each event is recycled after dispatch because obtain takes it from a pool.
     */
    private static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {100, 400, 700, 700};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void theUsersCheckUpsAreListedShowTheirTicketAndACancelledOneStaysGone() {
        Bookings.signIn(backend.server);
        LocalDate day = Bookings.nextDay(MONDAY, WEDNESDAY, FRIDAY);
        Bookings.book("examine", day, "王小明", Bookings.CHILD_ID);
        Bookings.book("examine", day, "王小红", Bookings.CHILD_ID);
        PhysicalActivity screen = start(PhysicalActivity.class, new Intent(RuntimeEnvironment.getApplication(), PhysicalActivity.class));
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.reservation);
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(Bookings.CENTRE_NAME + " " + day, rowText(list, 0, R.id.jcName) + " " + rowText(list, 0, R.id.jcTime));

        List<JSONObject> held = BookingRoutes.bookings(backend.server, Bookings.MOBILE);
        row(list, 0).performClick();
        Intent toTicket = next(screen);
        // Class name, type extra and back-to-main flag are joined so that one assert covers all
        // three; the flag's default of true means it must be present and false.
        assertEquals(QRCodeActivity.class.getName() + " 2 false", toTicket.getComponent().getClassName() + " "
                + toTicket.getIntExtra("type", 0) + " " + toTicket.getBooleanExtra("extra_back_to_main", true));
        // The info extra's number password must equal numPassword of the first stored booking.
        assertEquals(held.get(0).getString("numPassword"), ((SubscribeItem) toTicket.getSerializableExtra("info")).getNumberPassword());
        QRCodeActivity ticket = start(QRCodeActivity.class, toTicket);
        ((ViewGroup) ticket.findViewById(com.belvalin.hs.app.fdm.common.R.id.titlebar)).getChildAt(0).performClick();
        assertTrue(ticket.isFinishing());
        assertNull(next(ticket));

        row(list, 0).findViewById(R.id.cancel).performClick();
        // Declining leaves status "1"; accepting removes the row, sets the first booking to "2"
        // and leaves the second at "1".
        answer("是否取消当前预约", false);
        assertEquals("1", BookingRoutes.bookings(backend.server, Bookings.MOBILE).get(0).getString("status"));
        row(list, 0).findViewById(R.id.cancel).performClick();
        answer("是否取消当前预约", true);
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("2 1", BookingRoutes.bookings(backend.server, Bookings.MOBILE).get(0).getString("status") + " "
                + BookingRoutes.bookings(backend.server, Bookings.MOBILE).get(1).getString("status"));

        // Booked outside the screen, so only the pull makes the list show two rows again.
        Bookings.book("examine", day, "王小刚", Bookings.CHILD_ID);
        pullDown(screen.findViewById(R.id.pull_view));
        await(() -> list.getAdapter().getItemCount() == 2);
    }
}
