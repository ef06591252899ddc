/*
 * Tests the doctor picker opened for a hospital. The list loads its first rows from the test
 * server, and a pull-up fetches more. Tapping a row finishes the activity with result code 250 and
 * the doctor's id in extra_doctor_id. The last part binds the adapter directly to check that a
 * reused row shows its department and title views again.
 */
package com.belvalin.hs.g.cn.patient.module.home.puerpera;

import static com.belvalin.hs.g.cn.patient.Backend.await;
import static com.belvalin.hs.g.cn.patient.module.home.SignScreens.pullUp;
import static com.belvalin.hs.g.cn.patient.module.home.SignScreens.row;
import static com.belvalin.hs.g.cn.patient.module.home.SignScreens.rowText;
import static com.belvalin.hs.g.cn.patient.Backend.start;
import static com.belvalin.hs.g.cn.patient.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvalin.hs.g.cn.patient.Backend;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.HospitalRepository;
import com.belvalin.hs.g.cn.patient.entity.DoctorListData;
import com.belvalin.hs.g.cn.patient.module.home.SignScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DoctorListActivityNewTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void doctorsComePageByPageAndThePickedOnesIdGoesBack() {
        SignScreens.signIn(backend.server);
        // The hospital extra is the repository's default hospital, whose name the header is
        // expected to show.
        DoctorListActivityNew doctors = start(DoctorListActivityNew.class,
                new Intent().putExtra("hospital_data", new HospitalRepository().getDefaultHospital()));
        RecyclerView list = (RecyclerView) doctors.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter() != null);
        assertEquals("长宁区天山路街道社区卫生服务中心", text(doctors, R.id.tv_hospital_name));
        // The first load gives two rows, and the pull-up brings the total to three.
        assertEquals(2, list.getAdapter().getItemCount());

        pullUp(doctors.findViewById(R.id.pull_view));
        await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("李秀英", rowText(list, 2, R.id.tv_name));

        row(list, 2).performClick();
        // The result is set by the time the click returns, so it is checked at once without
        // waiting.
        assertTrue(doctors.isFinishing());
        assertEquals(250, shadowOf(doctors).getResultCode());
        assertEquals("2003", shadowOf(doctors).getResultIntent().getStringExtra("extra_doctor_id"));

        // a row first bound to a doctor without department and duty shows both for the next doctor
        DoctorListData.DoctorInfo bare = new DoctorListData.DoctorInfo(), full = new DoctorListData.DoctorInfo();
        full.department = "全科";
        full.duty = "主治医师";
        RegisterDoctorListAdapter adapter = new RegisterDoctorListAdapter(doctors, Arrays.asList(bare, full));
        // Binding two doctors into one holder in turn mirrors how RecyclerView reuses a row.
        RegisterDoctorListAdapter.RegisterDoctorViewHolder row = adapter.inflateViewHolder(list, 0);
        adapter.bindDoctor(row, 0);
        adapter.bindDoctor(row, 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.tv_department).getVisibility());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.tv_title).getVisibility());
    }
}
