/*
 * Drives the department screen through Robolectric against the test server started by the Backend
 * rule, with a patient signed in under signing status "2" and the screen opened for the hospital
 * item in the "hospital_info" extra. The first test waits for the department tabs and checks the
 * hospital name, the two tab labels and the two clinic-type rows. It then picks the second tab and
 * taps each type row, reading the intent that each tap starts. The second test recreates the
 * activity and checks that the new instance lists the clinic types again.
 */
package com.belvalin.hs.cn.patient.module.registration;

import static com.belvalin.hs.cn.patient.module.registration.Registrations.row;
import static com.belvalin.hs.cn.patient.module.registration.Registrations.settle;
import static com.belvalin.hs.cn.patient.module.registration.Registrations.text;
import static com.belvalin.hs.g.cn.patient.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.Backend;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.entity.api.RegisterHospitalItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DepartmentsListActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void departmentsOnTheLeftClinicTypesOnTheRightLeadToBooking() {
        Registrations.signIn(backend, "2");
        DepartmentsListActivity screen = Robolectric.buildActivity(DepartmentsListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DepartmentsListActivity.class)
                        .putExtra("hospital_info", Registrations.hospital())).setup().get();
        // The tab layout's first child holds one view per tab, and each tab view's first child is
        // read below as its label TextView, so these casts rely on that nesting.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.tl_department)).getChildAt(0);
        // The tabs are filled from a network answer, so await runs the main looper until both tabs
        // exist before anything is read.
        await(() -> tabs.getChildCount() == 2);
        // settle then runs the main looper through another 100 ms of frames, so the clinic-type
        // rows are bound before they are read.
        settle();
        assertEquals("上海市同仁医院", text(screen.getWindow().getDecorView(), R.id.tv_hospital_name));
        assertEquals("心血管内科", ((TextView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals("内分泌科", ((TextView) ((ViewGroup) tabs.getChildAt(1)).getChildAt(0)).getText().toString());
        RecyclerView types = screen.findViewById(R.id.rv_department2);
        assertEquals("普通门诊", text(row(types, 0), R.id.tv_department_type));
        assertEquals("专家门诊", text(row(types, 1), R.id.tv_department_type));

        // Choosing the second tab is why the extras below carry "1002" and that department's name
        // rather than the first department's.
        tabs.getChildAt(1).performClick();
        row(types, 0).performClick();
        // getNextStartedActivity consumes the intent, so the later read after the expert-row tap
        // sees only the intent from that tap.
        Intent general = shadowOf(screen).getNextStartedActivity();
        assertEquals(DoctorOrderActivityNew.class.getName(), general.getComponent().getClassName());
        assertEquals("generalClinic", general.getStringExtra("enterType"));
        assertEquals("1002", general.getStringExtra("deptCode"));
        assertEquals("内分泌科", general.getStringExtra("deptName"));
        assertEquals("100", general.getStringExtra("orderNumType"));
        assertEquals(Registrations.HOSPITAL, ((RegisterHospitalItem) general.getSerializableExtra("hospitalInfo")).getHospitalId());

        row(types, 1).performClick();
        Intent expert = shadowOf(screen).getNextStartedActivity();
        assertEquals(ExpertClinicDoctorListActivity.class.getName(), expert.getComponent().getClassName());
        // The expert list screen is sent lower-case keys "deptcode" and "deptname" and the
        // hospital under "hospital_info", unlike the booking screen's camel-case keys above.
        assertEquals("1002", expert.getStringExtra("deptcode"));
        assertEquals("内分泌科", expert.getStringExtra("deptname"));
        assertEquals("102", expert.getStringExtra("orderNumType"));
        assertEquals(Registrations.HOSPITAL, ((RegisterHospitalItem) expert.getSerializableExtra("hospital_info")).getHospitalId());
    }

    @Test
    public void afterRecreationTheShownPageStillListsTheClinicTypes() {
        Registrations.signIn(backend, "2");
        ActivityController<DepartmentsListActivity> controller = Robolectric.buildActivity(DepartmentsListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DepartmentsListActivity.class)
                        .putExtra("hospital_info", Registrations.hospital())).setup();
        RecyclerView types = controller.get().findViewById(R.id.rv_department2);
        // Waiting for both items before recreating ensures the first instance had loaded, so the
        // later check concerns only the reload in the new instance.
        await(() -> types.getAdapter().getItemCount() == 2);
        controller.recreate();
        // recreate replaces the activity instance, so the list is looked up again instead of
        // reusing the old reference.
        RecyclerView shown = controller.get().findViewById(R.id.rv_department2);
        await(() -> shown.getAdapter().getItemCount() == 2);
        assertEquals("专家门诊", text(row(shown, 1), R.id.tv_department_type));
    }
}
