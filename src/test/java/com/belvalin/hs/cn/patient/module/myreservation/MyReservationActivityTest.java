/*
 * Robolectric test that each of four rows on the hub starts its list screen. rows and lists are
 * parallel arrays, so index i of one must pair with index i of the other.
 */
package com.belvalin.hs.cn.patient.module.myreservation;

import static com.belvalin.hs.g.cn.patient.Backend.next;
import static org.junit.Assert.assertEquals;

import com.belvalin.hs.g.cn.patient.Backend;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.module.childhealth.Bookings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyReservationActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void theHubOpensTheFourReservationLists() {
        Bookings.signIn(backend.server);
        MyReservationActivity hub = Robolectric.buildActivity(MyReservationActivity.class).setup().get();
        int[] rows = {R.id.tgjcReserve, R.id.ymjzReserve, R.id.ycfjkReserve, R.id.ll_register};
        Class<?>[] lists = {PhysicalActivity.class, VaccinationActivity.class, MaternalActivity.class, OutpatientRegisterActivity.class};
        // next(hub) is read right after each click, so each click's intent is checked before the
        // next click.
        for (int i = 0; i < rows.length; i++) {
            hub.findViewById(rows[i]).performClick();
            assertEquals(lists[i].getName(), next(hub).getComponent().getClassName());
        }
    }
}
