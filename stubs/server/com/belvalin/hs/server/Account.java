// Stand-in for the patient app's backend: one patient account and what the server keeps for it.
package com.belvalin.hs.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The server's record of one patient; a test may set its fields to start from a given state (e.g. signed with a doctor). */
public class Account {
    public final String id;
    public final String account;
    public final String registerId;
    public String password;
    public String name = "";
    public String personcard = "";
    /** "1" real-name verified, "2" sign verification pending, "0" not verified. */
    public String verifyStatus = "0";
    /** "1" not signed, "2" signed, "3" signing submitted and pending. */
    public String signStatus = "1";
    /** "1" 区内签约, "2" 1+1+1签约. */
    public String signType = "";
    public String signDoctorId = "";
    public String signHospitalId = "";
    /** The signing request as submitted, or null. */
    public JSONObject signRequest;

    /** Measurements as posted (with postDate), oldest first. */
    public final List<JSONObject> pressures = new ArrayList<>();
    public final List<JSONObject> bloodSugars = new ArrayList<>();
    public final List<JSONObject> bmis = new ArrayList<>();

    Account(String id, String account, String password, String registerId) {
        this.id = id;
        this.account = account;
        this.password = password;
        this.registerId = registerId;
    }

    /** The User entity the app caches after login. */
    JSONObject toUser(String token) {
        JSONObject u = new JSONObject(true);
        u.put("id", id);
        u.put("account", account);
        u.put("token", token);
        u.put("registerId", registerId);
        u.put("name", name);
        u.put("personcard", personcard);
        u.put("verifyStatus", verifyStatus);
        u.put("signStatus", signStatus);
        return u;
    }

    /** Last blood pressure as "systolic/diastolic", or "" when none. */
    public String lastPressure() {
        JSONObject m = latest(pressures);
        return m == null ? "" : m.getString("systolic") + "/" + m.getString("diastolic");
    }

    /** Last blood sugar (mmol/L), or "". */
    public String lastBloodSugar() {
        JSONObject m = latest(bloodSugars);
        return m == null ? "" : m.getString("fpg");
    }

    /** Last BMI (weight kg / height m squared, one decimal), or "". */
    public String lastBmi() {
        JSONObject m = latest(bmis);
        return m == null ? "" : bmi(m);
    }

    /** The BMI of one posted height (cm) / weight (kg) entry, one decimal, or "". */
    static String bmi(JSONObject m) {
        double h = m.getDoubleValue("height") / 100.0;
        return h <= 0 ? "" : String.format(Locale.ROOT, "%.1f", m.getDoubleValue("weight") / (h * h));
    }

    /** The entry with the latest postDate (the later one posted on a tie). */
    static JSONObject latest(List<JSONObject> list) {
        JSONObject best = null;
        for (JSONObject m : list) {
            String d = m.getString("postDate");
            if (best == null || (d == null ? "" : d).compareTo(best.getString("postDate") == null ? "" : best.getString("postDate")) >= 0) {
                best = m;
            }
        }
        return best;
    }
}
