/*
 * Drives the family-doctor signing screens against the test server. The setup signs in, opens the
 * doctor pager for the default centre and waits for its doctors to load. The first test goes from
 * the doctor page through the personal details, the address chosen level by level and the choice
 * of further hospitals, then checks the request the server stored. The second test changes doctor
 * through the full list and the centre through the map, then shows that an uncertified user is
 * sent to certification first.
 */
package com.belvalin.hs.g.cn.patient.module.home;

import static com.belvalin.hs.g.cn.patient.Backend.await;
import static com.belvalin.hs.g.cn.patient.module.home.SignScreens.ID_CARD;
import static com.belvalin.hs.g.cn.patient.module.home.SignScreens.confirm;
import static com.belvalin.hs.g.cn.patient.Backend.next;
import static com.belvalin.hs.g.cn.patient.module.home.SignScreens.pick;
import static com.belvalin.hs.g.cn.patient.Backend.start;
import static com.belvalin.hs.g.cn.patient.Backend.text;
import static com.belvalin.hs.g.cn.patient.module.home.SignScreens.titleAction;
import static com.belvalin.hs.g.cn.patient.Backend.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.g.cn.patient.Backend;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.AccountManager;
import com.belvalin.hs.g.cn.patient.api.HospitalRepository;
import com.belvalin.hs.g.cn.patient.entity.api.HospitalItem;
import com.belvalin.hs.g.cn.patient.module.MapActivity;
import com.belvalin.hs.g.cn.patient.module.center.CertificationActivity;
import com.belvalin.hs.g.cn.patient.module.home.puerpera.DoctorListActivityNew;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DoctorsSignActivityTest {

    @Rule
    public Backend backend = new Backend();

    private DoctorsSignActivity doctors;
    private ViewPager pager;

    @Before
    public void openTheDefaultCentre() {
        SignScreens.signIn(backend.server);
        // Starts the doctor screen on the default hospital from the repository, the same centre
        // whose name the first test checks.
        doctors = start(DoctorsSignActivity.class,
                new Intent().putExtra("extra_hospital_info", new HospitalRepository().getDefaultHospital()));
        pager = (ViewPager) doctors.findViewById(R.id.view_pager);
        // The doctors arrive asynchronously, and the pager gets its adapter only when they have.
        await(() -> pager.getAdapter() != null);
    }

    /** The pager's page of this doctor. */
    private View page(String doctor) {
        // Measuring and laying out the pager creates its page views; without it the pager has no
        // children to search.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        // The pager holds only the pages near the current one as children, so the doctor must be
        // on or next to the current page.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (doctor.equals(((TextView) pager.getChildAt(i).findViewById(R.id.doctor_name)).getText().toString())) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page of " + doctor);
    }

    @Test
    public void signingWithADoctorIsRecordedAsPendingAndTheUserFollows() {
        assertEquals("长宁区天山路街道社区卫生服务中心", text(doctors, R.id.tv_hospital_name));
        assertEquals(3, pager.getAdapter().getCount());
        // The next button moves the pager one page, from 0 to 1.
        doctors.findViewById(R.id.next_one).performClick();
        assertEquals(1, pager.getCurrentItem());
        page("陈建国").findViewById(R.id.liji_sign).performClick();

        // Tapping sign hands over to the personal-details screen, which shows the signed-in user's
        // ID number already filled in.
        SignMessageActivity message = start(SignMessageActivity.class, next(doctors));
        assertEquals(ID_CARD, text(message, R.id.et_id_card));
        message.findViewById(R.id.ll_card_type).performClick();
        pick("医保");
        type(message, R.id.et_card, "1234567890");
        type(message, R.id.et_mobile_phone, "13812345678");
        message.findViewById(R.id.txt_address).performClick();
        Intent toAddress = next(message);
        SignHomeAddressActivity address = start(SignHomeAddressActivity.class, toAddress);
        // The address levels are chosen in order from the province down to the village committee,
        // each through a picker, before the detailed address is typed.
        int[] levels = {R.id.ll_province, R.id.ll_city, R.id.ll_area, R.id.ll_street, R.id.ll_village};
        String[] names = {"上海市", "上海市", "长宁区", "天山路街道", "天山四村社区居委会"};
        for (int i = 0; i < levels.length; i++) {
            address.findViewById(levels[i]).performClick();
            pick(names[i]);
        }
        type(address, R.id.et_detailed_address, "12号");
        titleAction(address).performClick();
        // The address screen's result is returned to the details screen by hand, which then shows
        // the levels and the detail joined without separators.
        shadowOf(message).receiveResult(toAddress, Activity.RESULT_OK, shadowOf(address).getResultIntent());
        assertEquals("上海市上海市长宁区天山路街道天山四村社区居委会12号", text(message, R.id.txt_address));
        message.findViewById(R.id.btn_next_sign_message).performClick();

        SignSubmitActivity submit = start(SignSubmitActivity.class, next(message));
        assertEquals("长宁区天山路街道社区卫生服务中心", text(submit, R.id.txt_first));
        submit.findViewById(R.id.ll_second).performClick();
        pick("上海市长宁区光华中西医结合医院");
        submit.findViewById(R.id.ll_third).performClick();
        pick("复旦大学附属华山医院");
        // The submit asks for confirmation in an alert dialog, and its positive button sends the
        // request.
        submit.findViewById(R.id.btn_sign_submit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The request goes to the server, so this waits until the submit screen closes, and the
        // earlier two screens must close as well.
        await(submit::isFinishing);
        assertTrue(message.isFinishing() && doctors.isFinishing());
        assertTrue(AccountManager.getInstance().getUser().signing());
        // Both the client-side user and the server's record now hold the signing state.
        assertEquals("3", backend.server.user(SignScreens.MOBILE).signStatus);
        JSONObject request = backend.server.user(SignScreens.MOBILE).signRequest;
        // The stored request carries the signed doctor's id, the card kind, the chosen committee
        // and the centre's id with the two hospitals picked as second and third.
        assertEquals("2002", request.getString("famId"));
        assertEquals("1", request.getString("cardKind"));
        assertEquals("天山四村社区居委会", request.getString("addressCommittee"));
        assertEquals("42503448400", request.getString("signOrgid"));
        assertEquals("42502890600", request.getString("signOrgidLv2"));
        assertEquals("42502890800", request.getString("signOrgidLv3"));
    }

    @Test
    public void theFullListOrTheMapChangesDoctorOrHospitalAndSigningNeedsCertificationFirst() {
        // The title action opens the full doctor list.
        titleAction(doctors).performClick();
        Intent list = next(doctors);
        assertEquals(DoctorListActivityNew.class.getName(), list.getComponent().getClassName());
        // A doctor id returned from the list moves the pager to that doctor's page, here index 2.
        shadowOf(doctors).receiveResult(list, 250, new Intent().putExtra("extra_doctor_id", "2003"));
        assertEquals(2, pager.getCurrentItem());

        doctors.findViewById(R.id.tv_all_hospital).performClick();
        Intent map = next(doctors);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("homeDoctor_sign", map.getStringExtra("enterType"));
        HospitalItem xianxia = new HospitalItem();
        xianxia.setHospitalId("42503448500");
        xianxia.setHospitalName("长宁区仙霞新村街道社区卫生服务中心");
        xianxia.setHospitalAddress("虹古路98号");
        shadowOf(doctors).receiveResult(map, 250, new Intent().putExtra("hospital", xianxia));
        // Choosing another centre reloads the doctors, and that centre has only one.
        await(() -> pager.getAdapter().getCount() == 1);
        assertEquals("长宁区仙霞新村街道社区卫生服务中心", text(doctors, R.id.tv_hospital_name));

        // Clearing the user's verification makes signing ask for certification first.
        AccountManager.getInstance().getUser().verifyStatus = "0";
        page("张敏").findViewById(R.id.liji_sign).performClick();
        // Once the certification prompt with this message is confirmed, the next screen opened is
        // the certification screen.
        confirm("您还未做实名认证，请完成实名认证");
        assertEquals(CertificationActivity.class.getName(), next(doctors).getComponent().getClassName());
    }
}
