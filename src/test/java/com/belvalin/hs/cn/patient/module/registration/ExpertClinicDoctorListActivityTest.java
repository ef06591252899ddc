/*
 * Opens the expert doctor list for the department with a signed-in patient, waits for the list's
 * adapter and checks the two doctors' rows. Tapping the second row must start the booking screen
 * with entry type "expertClinic", the tapped row's doctor item, and the incoming extras passed on
 * under the booking screen's camel-case keys: hospitalInfo, deptCode, deptName and orderNumType.
 */
package com.belvalin.hs.cn.patient.module.registration;

import static com.belvalin.hs.cn.patient.module.registration.Registrations.row;
import static com.belvalin.hs.cn.patient.module.registration.Registrations.text;
import static com.belvalin.hs.g.cn.patient.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.belvalin.hs.g.cn.patient.Backend;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.entity.api.RegisterDoctorItem;
import com.belvalin.hs.g.cn.patient.entity.api.RegisterHospitalItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpertClinicDoctorListActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void listsTheExpertsOfTheDepartmentAndOneLeadsToHisNumberSources() {
        Registrations.signIn(backend, "2");
        ExpertClinicDoctorListActivity screen = Robolectric.buildActivity(ExpertClinicDoctorListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExpertClinicDoctorListActivity.class)
                        .putExtra("hospital_info", Registrations.hospital()).putExtra("deptcode", Registrations.DEPT)
                        .putExtra("orderNumType", "102").putExtra("deptname", "心血管内科")).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The adapter appears only after the doctor list has arrived, so the item count is read
        // only after that.
        await(() -> list.getAdapter() != null);

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("赵志强", text(row(list, 0), R.id.tv_name));
        assertEquals("主任医师", text(row(list, 0), R.id.tv_title));
        // The introduction line is the specialty with 擅长 and two spaces in front.
        assertEquals("擅长  高血压、冠心病的诊治", text(row(list, 0), R.id.tv_dorctor_introduce));
        assertEquals("心血管内科", text(row(list, 0), R.id.tv_department));
        assertEquals("钱立新", text(row(list, 1), R.id.tv_name));

        // The second row is tapped, so doctor id "3003" proves that the tapped row's item is
        // passed on, not the first row's.
        row(list, 1).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DoctorOrderActivityNew.class.getName(), next.getComponent().getClassName());
        assertEquals("expertClinic", next.getStringExtra("enterType"));
        assertEquals("3003", ((RegisterDoctorItem) next.getSerializableExtra("doctorInfo")).getDoctorId());
        assertEquals(Registrations.HOSPITAL, ((RegisterHospitalItem) next.getSerializableExtra("hospitalInfo")).getHospitalId());
        // The department code, order type and name are passed through unchanged from this screen's
        // own extras.
        assertEquals(Registrations.DEPT, next.getStringExtra("deptCode"));
        assertEquals("102", next.getStringExtra("orderNumType"));
        assertEquals("心血管内科", next.getStringExtra("deptName"));
    }
}
