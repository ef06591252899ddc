/*
 * Robolectric test for the outpatient registration list. After Registrations.signIn, two expert
 * sources are booked in order. The test checks the fields of the newest row, then cancels that row
 * through the dialog and checks the labels and cancel icons of both rows. Finally it checks the
 * server's orderStatus and the source's remaining count.
 */
package com.belvalin.hs.cn.patient.module.myreservation;

import static com.belvalin.hs.cn.patient.module.registration.Registrations.dialogText;
import static com.belvalin.hs.cn.patient.module.registration.Registrations.press;
import static com.belvalin.hs.cn.patient.module.registration.Registrations.row;
import static com.belvalin.hs.cn.patient.module.registration.Registrations.text;
import static com.belvalin.hs.g.cn.patient.Backend.await;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.cn.patient.module.registration.Registrations;
import com.belvalin.hs.g.cn.patient.Backend;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.server.RegistrationRoutes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OutpatientRegisterActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void listsMyRegistrationsAndCancelsOnlyABookedOne() {
        Registrations.signIn(backend, "2");
        List<JSONObject> sources = Registrations.expertSources(backend);
        // Sources 0 then 1 are booked; row 0 is expected to be source 1, with order number
        // GH000002.
        Registrations.book(backend, sources.get(0));
        Registrations.book(backend, sources.get(1));

        OutpatientRegisterActivity screen = Robolectric.buildActivity(OutpatientRegisterActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.reservation);
        await(() -> list.getAdapter().getItemCount() == 2);
        View newest = row(list, 0);
        assertEquals("GH000002", text(newest, R.id.tv_order_num));
        assertEquals("张三", text(newest, R.id.tv_name));
        assertEquals("上海市同仁医院", text(newest, R.id.tv_hospital));
        assertEquals("专家", text(newest, R.id.tv_doctor1));
        assertEquals("赵志强", text(newest, R.id.tv_doctor));
        assertEquals("心血管内科", text(newest, R.id.tv_department));
        assertEquals(sources.get(1).getString("scheduleDate"), text(newest, R.id.tv_date));
        // Time shows as startTime and endTime joined by a hyphen.
        assertEquals(sources.get(1).getString("startTime") + "-" + sources.get(1).getString("endTime"), text(newest, R.id.tv_time));
        assertEquals("310105198001011234", text(newest, R.id.card_num));
        assertEquals("已预约", text(newest, R.id.tv_ordered));

        // The cancel icon opens a dialog with the prompt; the right confirm button is pressed and
        // the label change is awaited.
        newest.findViewById(R.id.iv_cancel_order).performClick();
        assertEquals("是否取消当前预约", dialogText());
        press(R.id.btn_confirm_right);
        await(() -> "已退号".equals(text(row(list, 0), R.id.tv_ordered)));
        // The cancelled row loses its cancel icon while the other booked row keeps it.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.iv_cancel_order).getVisibility());
        assertEquals("已预约", text(row(list, 1), R.id.tv_ordered));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.iv_cancel_order).getVisibility());

        // The first stored registration has orderStatus "2", and source 1 reads remainNum "1"
        // after the cancel.
        assertEquals("2", RegistrationRoutes.registrations(backend.server, Registrations.MOBILE).get(0).getString("orderStatus"));
        assertEquals("1", Registrations.expertSources(backend).get(1).getString("remainNum"));
    }
}
