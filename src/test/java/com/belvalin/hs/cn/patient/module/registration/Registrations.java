package com.belvalin.hs.cn.patient.module.registration;

import static com.belvalin.hs.g.cn.patient.Backend.await;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.g.cn.patient.Backend;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.AccountManager;
import com.belvalin.hs.g.cn.patient.api.HospitalApi;
import com.belvalin.hs.g.cn.patient.entity.User;
import com.belvalin.hs.g.cn.patient.entity.api.RegisterDoctorItem;
import com.belvalin.hs.g.cn.patient.entity.api.RegisterHospitalItem;
import com.belvalin.hs.g.fdm.common.callback.RequestCallback;
import com.belvalin.hs.server.Account;
import com.belvalin.hs.server.RegistrationRoutes;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** What the registration screens' tests share: a signed-in patient, the start data's 同仁医院 心血管内科 and its expert 赵志强. */
public final class Registrations {
    /**
     * These values must match the server's start data, or the lookups below find nothing.
     */
    public static final String MOBILE = "13812345678";
    public static final String HOSPITAL = "42502890700";
    public static final String DEPT = "1001";
    public static final String DOCTOR = "3001";

    private Registrations() {
    }

    /** Signs a patient in with this signing status ("2" = approved, as the doctor's approval sets it on the server and in the app). */
    public static Account signIn(Backend backend, String signStatus) {
        // The password only registers the account; the app uses the token from login.
        Account account = backend.server.addUser(MOBILE, "abc123");
        account.name = "张三";
        account.personcard = "310105198001011234";
        // The status is set on both the server account and the app's user, so the server's check
        // and the screen's check agree.
        account.signStatus = signStatus;
        User user = new User();
        user.id = account.id;
        user.account = MOBILE;
        user.name = account.name;
        user.token = backend.server.login(MOBILE);
        user.registerId = "1";
        user.signStatus = signStatus;
        AccountManager.getInstance().setUser(user);
        return account;
    }

    public static RegisterHospitalItem hospital() {
        RegisterHospitalItem hospital = new RegisterHospitalItem();
        hospital.setHospitalId(HOSPITAL);
        hospital.setHospitalName("上海市同仁医院");
        hospital.setHospitalAddress("仙霞路1111号");
        // Only an open hospital leads on to its departments; the list refuses others.
        hospital.setIsOpen(1);
        return hospital;
    }

    public static RegisterDoctorItem doctor() {
        RegisterDoctorItem doctor = new RegisterDoctorItem();
        doctor.setDoctorId(DOCTOR);
        doctor.setDoctorName("赵志强");
        doctor.setDoctorTile("主任医师");
        doctor.setDoctSpecialty("高血压、冠心病的诊治");
        doctor.setDoctSex("1");
        return doctor;
    }

    /** The expert's number sources on the server now. */
    public static List<JSONObject> expertSources(Backend backend) {
        return RegistrationRoutes.numSources(backend.server, HOSPITAL, DEPT, DOCTOR);
    }

    /** Books a number source through the app's API, as the booking screen does. */
    public static void book(Backend backend, JSONObject source) {
        // The count is taken first because the call returns at once and the callback does nothing;
        // growth past it shows the order arrived.
        int before = RegistrationRoutes.registrations(backend.server, MOBILE).size();
        new HospitalApi().submitNumSourceOrder(HOSPITAL, DEPT, source.getString("scheduleId"), source.getString("numSourceId"),
                source.getString("orderNumType"), new RequestCallback<Object>());
        await(() -> RegistrationRoutes.registrations(backend.server, MOBILE).size() > before);
    }

    /** Runs the main looper, frames included. */
    public static void settle() {
        // idleFor also advances the clock, so posts delayed up to 100 ms run; a plain idle would
        // leave them queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The row view at this adapter position, after laying the list out. */
    public static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for rows not laid out, so the list is laid
        // out at 480 by 4000 px, tall enough for every row these tests read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The message of the dialog shown last. */
    public static String dialogText() {
        // Returns "" when there is no dialog or it lacks the message view, so await can poll it
        // before a dialog shows.
        View msg = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_msg);
        return msg == null ? "" : ((TextView) msg).getText().toString();
    }

    /** Presses a button of the dialog shown last. */
    public static void press(int id) {
        // Fails with a NullPointerException if no dialog has been shown.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        settle();
    }
}
