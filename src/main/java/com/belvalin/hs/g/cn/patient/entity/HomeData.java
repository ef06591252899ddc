/*
 * Home-screen snapshot that combines the latest measurements, the signing state with its doctor
 * and hospital, today's schedule and ad image URLs. Its getters turn these raw strings into
 * display values: readings with units, systolic and diastolic split from the stored pressure, a
 * single schedule line, and wrapper objects built from the flat sign fields. Whether the user is
 * signed is judged from signDoctorId being non-empty, not from signStatus.
 */
package com.belvalin.hs.g.cn.patient.entity;

import android.text.TextUtils;

import com.belvalin.hs.g.cn.patient.entity.api.HospitalItem;

import java.io.Serializable;
import java.util.List;

public class HomeData implements Serializable {

    public String lastPressure;

    public String lastBloodSugar;
    public String lastBMI;

    public String signStatus; //1 未签约，2 已签约签约信息
    public String signType;
    public String signDoctorId;
    public String signDoctor;
    public String signDoctorDept;
    public String signDoctorDuty;
    public String signDoctorPhoto;
    public String signHospitalId;
    public String signHospital;
    public String signHospitalAddress;

    public String morningScheduling;
    public String afternoonScheduling;

    public List<String> adUrls;

    public static class DoctorInfo implements Serializable {
        public String doctorid;
        public String avatar;
        public String name;
        public String dept;
        public String duty;
    }

    /**
     * Builds a DoctorInfo only when signDoctorId is non-empty and otherwise returns null, so
     * callers must check for null.
     */
    public DoctorInfo getDoctorInfo() {
        DoctorInfo info = null;
        if (!TextUtils.isEmpty(signDoctorId)) {
            info = new DoctorInfo();
            info.doctorid = signDoctorId;
            info.avatar = signDoctorPhoto;
            info.name = signDoctor;
            info.dept = signDoctorDept;
            info.duty = signDoctorDuty;
        }

        return info;
    }

    public boolean isSigned() {
        return !TextUtils.isEmpty(signDoctorId);
    }

    /**
     * Maps signType "1" and "2" to fixed labels; any other value, including null, gives null.
     */
    public String getSignTypeText() {
        String text = null;
        if ("1".equals(signType)) {
            text = "区内签约";
        } else if ("2".equals(signType)) {
            text = "1+1+1签约";
        }

        return text;
    }

    /**
     * Unlike getDoctorInfo, this returns a new HospitalItem on every call, even when all the sign
     * fields are null.
     */
    public HospitalItem getSignHospitalInfo() {
        HospitalItem info = new HospitalItem();
        info.setHospitalId(signHospitalId);
        info.setHospitalName(signHospital);
        info.setHospitalAddress(signHospitalAddress);

        return info;
    }


    /**
     * Appends mmHg only when a pressure exists; a null or empty value is returned unchanged.
     */
    public String getBloodPressure() {
        String val = lastPressure;
        if (!TextUtils.isEmpty(val)) {
            val += "mmHg";
        }
        return val;
    }

    /**
     * For "120/80" the split gives "120". A value with no slash, or one whose slash comes first,
     * is returned whole, and a null or empty value is returned as it is.
     */
    public String getSystolic() {
        String s = "";
        String val = lastPressure;
        if (!TextUtils.isEmpty(val) && val.indexOf("/") > 0) {
            try {
                String[] all = val.split("/");
                s = all[0];
            } catch (Exception e) {

            }
        } else {
            s = val;
        }

        return s;
    }

    /**
     * For "120/80" this gives "80". For "120/" the split drops the trailing empty string, so
     * all[1] throws, the catch swallows it and "" is returned.
     */
    public String getDiastolic() {

        String s = "";
        String val = lastPressure;
        if (!TextUtils.isEmpty(val) && val.indexOf("/") > 0) {
            try {
                String[] all = val.split("/");
                s = all[1];
            } catch (Exception e) {

            }
        } else {
            s = val;
        }

        return s;
    }

    /**
     * Joins morning and afternoon with four spaces when both are set, otherwise returns whichever
     * one is set; with neither it returns a fixed placeholder label.
     */
    public String getTodayScheduleData() {

        String val = "";

        if (hasScheduleData()) {
            if (!TextUtils.isEmpty(morningScheduling) && !TextUtils.isEmpty(afternoonScheduling)) {
                val = morningScheduling + "    " + afternoonScheduling;
            } else if (!TextUtils.isEmpty(morningScheduling)) {
                val = morningScheduling;
            } else {
                val = afternoonScheduling;
            }
        } else {
            val = "暂无";
        }

        return val;
    }

    public boolean hasScheduleData() {
        return !TextUtils.isEmpty(morningScheduling) || !TextUtils.isEmpty(afternoonScheduling);
    }

    /**
     * Same rule as getBloodPressure, but with mmol/L as the unit.
     */
    public String getLastBloodSugar() {
        String val = lastBloodSugar;
        if (!TextUtils.isEmpty(val)) {
            val += "mmol/L";
        }
        return val;
    }
}
