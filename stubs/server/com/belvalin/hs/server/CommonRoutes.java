// Stand-in for the patient app's backend: configuration / dictionary version, the hospital list, the home page data.
package com.belvalin.hs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.Base64;

final class CommonRoutes {
    private static final String BASE = "/fusCN/api";
    private static final String[] HOSPITAL_FIELDS = {"hospitalId", "hospitalName", "hospitalAddress", "hospitalPicture",
            "hospitalType", "coordinateX", "coordinateY", "isOpen"};

    private CommonRoutes() {
    }

    static void register(final PatientServer s) {
        final String publicKey = newPublicKey();

        // configuration: hospital-list version, common keys, app update
        s.route("GET " + BASE + "/dict/version", req -> {
            JSONObject config = new JSONObject(true);
            config.put("hospital", s.data.getString("hospitalVersion"));
            JSONObject common = new JSONObject(true);
            common.put("publicKey", publicKey);
            common.put("nfc_prefix", s.data.getString("nfcPrefix"));
            config.put("common", common);
            JSONObject update = s.data.getJSONObject("appUpdate").clone();
            update.put("hasUpdate", isNewer(update.getString("appVersion"), req.header("app-version")));
            config.put("appUpdate", update);
            return config;
        });

        // hospital list
        s.route("GET " + BASE + "/hospital", req -> {
            JSONArray list = new JSONArray();
            for (Object o : s.data.getJSONArray("hospitals")) {
                JSONObject h = (JSONObject) o;
                JSONObject item = new JSONObject(true);
                for (String f : HOSPITAL_FIELDS) {
                    item.put(f, h.get(f));
                }
                list.add(item);
            }
            return list;
        });

        // home: banner, signed doctor and today's schedule, last measurements
        s.route("GET " + BASE + "/home", req -> {
            Account a = req.user();
            JSONObject home = new JSONObject(true);
            home.put("lastPressure", a.lastPressure());
            home.put("lastBloodSugar", a.lastBloodSugar());
            home.put("lastBMI", a.lastBmi());
            home.put("signStatus", a.signStatus);
            JSONObject doctor = "2".equals(a.signStatus) ? s.doctor(a.signDoctorId) : null;
            JSONObject hospital = doctor == null ? null : s.hospitalOfDoctor(a.signDoctorId);
            home.put("signType", doctor == null ? "" : a.signType);
            home.put("signDoctorId", doctor == null ? "" : a.signDoctorId);
            home.put("signDoctor", doctor == null ? "" : doctor.getString("name"));
            home.put("signDoctorDept", doctor == null ? "" : doctor.getString("department"));
            home.put("signDoctorDuty", doctor == null ? "" : doctor.getString("duty"));
            home.put("signDoctorPhoto", doctor == null ? "" : doctor.getString("avatar"));
            home.put("signHospitalId", hospital == null ? "" : hospital.getString("hospitalId"));
            home.put("signHospital", hospital == null ? "" : hospital.getString("hospitalName"));
            home.put("signHospitalAddress", hospital == null ? "" : hospital.getString("hospitalAddress"));
            JSONObject week = doctor == null ? null : doctor.getJSONObject("schedule");
            JSONObject today = week == null ? null : week.getJSONObject(String.valueOf(LocalDate.now().getDayOfWeek().getValue()));
            home.put("morningScheduling", scheduleText("上午", today == null ? null : today.getString("morning")));
            home.put("afternoonScheduling", scheduleText("下午", today == null ? null : today.getString("afternoon")));
            home.put("adUrls", s.data.getJSONArray("banners").clone());
            return home;
        });

        // electronic health record (the app only triggers it)
        s.route("POST " + BASE + "/HealthRecord", req -> {
            req.user();
            return null;
        });
    }

    private static String scheduleText(String half, String clinic) {
        return clinic == null || clinic.isEmpty() ? "" : half + " " + clinic;
    }

    /** Whether dotted version a is newer than b (false when either is missing or not numeric). */
    static boolean isNewer(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        String[] x = a.split("\\."), y = b.split("\\.");
        try {
            for (int i = 0; i < Math.max(x.length, y.length); i++) {
                int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
                int q = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
                if (p != q) {
                    return p > q;
                }
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return false;
    }

    /** A fresh RSA public key (X.509, base64) for AppConfig.common.publicKey. */
    private static String newPublicKey() {
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(1024);
            return Base64.getEncoder().encodeToString(gen.generateKeyPair().getPublic().getEncoded());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
