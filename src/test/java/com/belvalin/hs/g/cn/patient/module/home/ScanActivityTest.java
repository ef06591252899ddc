/*
 * Tests for ScanActivity. One test decodes a QR code from a PNG it writes itself and follows the
 * result into DoctorsSignActivity. The other feeds text straight into handleResult and checks
 * which codes start signing. Every test begins with the SignScreens user signed in and the camera
 * permission granted, and the image property is cleared afterwards.
 */
package com.belvalin.hs.g.cn.patient.module.home;

import static com.belvalin.hs.g.cn.patient.Backend.await;
import static com.belvalin.hs.g.cn.patient.Backend.next;
import static com.belvalin.hs.g.cn.patient.Backend.start;
import static com.belvalin.hs.g.cn.patient.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;

import com.belvalin.hs.g.cn.patient.Backend;
import com.belvalin.hs.g.cn.patient.R;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ScanActivityTest {

    @Rule
    public Backend backend = new Backend();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void signIn() {
        // Registers the standard verified, unsigned user, then grants CAMERA on the shadow
        // application before any activity starts.
        SignScreens.signIn(backend.server);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void noCameraImage() {
        // The property is JVM-wide, so clearing it keeps later tests from reading this test's
        // image.
        System.clearProperty("patient.camera.image");
    }

    @Test
    public void aDoctorsQrCodeOpensSigningWithThatDoctor() throws Exception {
        // Encodes a patient link as a 200 by 200 QR bitmap, writes it as a PNG at quality 100, and
        // hands the file path to the scan screen only through the patient.camera.image property.
        File image = folder.newFile("doctor.png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        CodeUtils.createImage("jkcn://patient?doctorid=2003&hospitalid=42503448400", 200, 200, null)
                .compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(image.toPath(), png.toByteArray());
        System.setProperty("patient.camera.image", image.getPath());
        ScanActivity scan = start(ScanActivity.class, new Intent());
        // peekNextStartedActivity leaves the intent queued, so next(scan) below can still take it.
        await(() -> shadowOf(scan).peekNextStartedActivity() != null);
        assertTrue(scan.isFinishing());

        // The intent produced by the scan is replayed to launch the doctor list for real.
        DoctorsSignActivity doctors = start(DoctorsSignActivity.class, next(scan));
        ViewPager pager = (ViewPager) doctors.findViewById(R.id.view_pager);
        await(() -> pager.getAdapter() != null);
        assertEquals("长宁区天山路街道社区卫生服务中心", text(doctors, R.id.tv_hospital_name));
        // The pager is expected to open on position 2, the doctor named by doctorid 2003 in the
        // code.
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void onlyAPatientCodeNamingAHospitalIsTaken() {
        ScanActivity scan = start(ScanActivity.class, new Intent());
        scan.handleResult("jkcn://patient?hospitalid=42503448500&doctorid=2101");
        Intent sign = next(scan);
        assertEquals("42503448500", sign.getStringExtra("extra_hospital_id"));
        assertEquals("2101", sign.getStringExtra("extra_doctor_id"));

        // Each refused case misses one requirement: a web link, a patient link without hospitalid,
        // and a doctor link.
        String[] refused = {"https://www.example.com/?hospitalid=42503448500", "jkcn://patient?doctorid=2101",
                "jkcn://doctor?hospitalid=42503448500"};
        for (int i = 0; i < refused.length; i++) {
            scan.handleResult(refused[i]);
            // The toast count must be i + 1 after the i-th refusal, so a case that dropped a code
            // silently would fail here.
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals("二维码参数错误", ShadowToast.getTextOfLatestToast());
            // A null result means no activity was started for the refused code.
            assertNull(next(scan));
        }
    }
}
