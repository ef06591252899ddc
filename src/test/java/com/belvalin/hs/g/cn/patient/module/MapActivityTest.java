/*
 * Before each test, signs in, grants fine location, sets the patient.location property and fetches
 * hospitals, awaiting completion. After each test, the property is cleared so later tests see no
 * location. Tests open MapActivity with an enterType: homeDoctor_sign lists centres nearest first
 * and returns the picked one with result code 250, while order pins one centre first and refuses a
 * closed one with a toast.
 */
package com.belvalin.hs.g.cn.patient.module;

import static com.belvalin.hs.g.cn.patient.Backend.await;
import static com.belvalin.hs.g.cn.patient.module.home.SignScreens.confirm;
import static com.belvalin.hs.g.cn.patient.module.home.SignScreens.row;
import static com.belvalin.hs.g.cn.patient.module.home.SignScreens.rowText;
import static com.belvalin.hs.g.cn.patient.Backend.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.belvalin.hs.g.cn.patient.Backend;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.HospitalRepository;
import com.belvalin.hs.g.cn.patient.entity.api.HospitalItem;
import com.belvalin.hs.g.cn.patient.module.home.SignScreens;
import com.belvalin.hs.g.fdm.common.callback.RequestCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Names of the four community centres the list shows.
     */
    private static final String TIANSHAN = "长宁区天山路街道社区卫生服务中心";
    private static final String XINHUA = "长宁区新华街道社区卫生服务中心";
    private static final String XIANXIA = "长宁区仙霞新村街道社区卫生服务中心";
    private static final String CHENGJIAQIAO = "长宁区程家桥街道社区卫生服务中心";

    @Before
    public void cacheHospitalsAndStandNearXinhua() {
        SignScreens.signIn(backend.server);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // 1.0 km from 新华, 1.5 km from 天山, 2.5 km from 仙霞, 5.3 km from 程家桥
        System.setProperty("patient.location", "31.2180,121.4300");
        RequestCallback<HospitalItem> fetched = new RequestCallback<>();
        new HospitalRepository().fetchHospitals(fetched);
        await(() -> fetched.finished);
    }

    @After
    public void noLocation() {
        System.clearProperty("patient.location");
    }

    private MapActivity open(String enterType) {
        return start(MapActivity.class, new Intent().putExtra("enterType", enterType));
    }

    /**
     * Waits for the adapter to be set, then reads the name view of each row in adapter order.
     */
    private static List<String> names(RecyclerView list) {
        await(() -> list.getAdapter() != null);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(rowText(list, i, R.id.tv_hospital_name));
        }
        return names;
    }

    @Test
    public void communityCentresAreListedNearestFirstAndThePickedOneGoesBack() {
        MapActivity map = open("homeDoctor_sign");
        RecyclerView list = (RecyclerView) map.findViewById(R.id.rec_hospital);
        // With the distances noted in setup, nearest-first order is XINHUA, TIANSHAN, XIANXIA,
        // CHENGJIAQIAO, and row 1 shows TIANSHAN's 1.5 km.
        assertEquals(Arrays.asList(XINHUA, TIANSHAN, XIANXIA, CHENGJIAQIAO), names(list));
        assertEquals("距您1.5km", rowText(list, 1, R.id.tv_hospital_distance));

        // Picking row 1 and confirming the dialog finishes the map with result code 250 and the
        // chosen HospitalItem in the hospital extra, whose id is checked.
        row(list, 1).performClick();
        confirm("是否选择当前社区服务中心");
        assertTrue(map.isFinishing());
        assertEquals(250, shadowOf(map).getResultCode());
        assertEquals("42503448400", ((HospitalItem) shadowOf(map).getResultIntent().getSerializableExtra("hospital")).getHospitalId());
    }

    @Test
    public void bookingPinsTheDefaultCentreFirstAndAClosedCentreIsRefused() {
        MapActivity map = open("order");
        RecyclerView list = (RecyclerView) map.findViewById(R.id.rec_hospital);
        // In order mode TIANSHAN leads although it is second nearest, and the rest keep distance
        // order; tapping row 3, CHENGJIAQIAO, only shows the toast and leaves the map open.
        assertEquals(Arrays.asList(TIANSHAN, XINHUA, XIANXIA, CHENGJIAQIAO), names(list));

        row(list, 3).performClick();
        assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());
        assertFalse(map.isFinishing());
    }
}
