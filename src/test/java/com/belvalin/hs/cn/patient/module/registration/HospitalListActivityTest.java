/*
 * Checks the hospital list screen. Before each test a patient is signed in, the screen is built,
 * and the test waits for the list's adapter. The tests check the order and fields of the four
 * hospitals and that an open one starts the department screen with its item. They also check that
 * the fourth row gets only a toast and starts no screen, and that rebinding a row to a hospital
 * without a picture replaces the image left from an earlier binding.
 */
package com.belvalin.hs.cn.patient.module.registration;

import static com.belvalin.hs.cn.patient.module.registration.Registrations.row;
import static com.belvalin.hs.cn.patient.module.registration.Registrations.text;
import static com.belvalin.hs.g.cn.patient.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.belvalin.hs.g.cn.patient.Backend;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.entity.api.RegisterHospitalItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HospitalListActivityTest {

    @Rule
    public Backend backend = new Backend();

    private HospitalListActivity screen;
    private RecyclerView list;

    @Before
    public void open() {
        Registrations.signIn(backend, "2");
        screen = Robolectric.buildActivity(HospitalListActivity.class).setup().get();
        list = screen.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter() != null);
    }

    @Test
    public void listsTheClassAHospitalsAndAnOpenOneLeadsToItsDepartments() {
        String[] names = {"上海市长宁区光华中西医结合医院", "上海市同仁医院", "复旦大学附属华山医院", "上海市第六人民医院"};
        assertEquals(names.length, list.getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(row(list, i), R.id.tv_hospital_name));
        }
        // Row 1 is the hospital whose id the shared helpers use, and it is the row tapped below.
        assertEquals("三级乙等", text(row(list, 1), R.id.tv_hospital_level));
        assertEquals("仙霞路1111号", text(row(list, 1), R.id.tv_hospital_address));

        row(list, 1).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DepartmentsListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Registrations.HOSPITAL, ((RegisterHospitalItem) next.getSerializableExtra("hospital_info")).getHospitalId());
    }

    @Test
    public void aHospitalNotYetConnectedIsRefused() {
        // Row 3's hospital is not yet connected, so the tap shows a toast and starts no screen.
        row(list, 3).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("暂未接通", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRowShowingAPictureReboundToAHospitalWithoutOneShowsTheDefault() {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        ImageView avatar = holder.itemView.findViewById(R.id.iv);
        // A bitmap is set by hand, as if an earlier binding had loaded a picture into this row.
        avatar.setImageBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        Drawable picture = avatar.getDrawable();
        // Rebinding the same holder to position 1, whose hospital has no picture, must swap in a
        // different, non-null drawable.
        list.getAdapter().bindViewHolder(holder, 1);
        assertNotNull(avatar.getDrawable());
        assertNotSame(picture, avatar.getDrawable());
    }
}
