// Stand-in for the patient app's backend: outpatient registration at the class-A hospitals (hospitals, departments,
// expert doctors, number sources, booking) and the patient's registrations with their cancellation.
package com.belvalin.hs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.server.PatientServer.ApiError;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** The number sources are released at start for the next "days" days (data.json "registration"); tests read state here. */
public final class RegistrationRoutes {
    private static final String BASE = "/fusCN/api/hospital/classA";
    static final String GENERAL = "100";
    static final String EXPERT = "102";

    private RegistrationRoutes() {
    }

    static void register(final PatientServer s) {
        s.data.put("numSources", releaseNumSources(s.data));
        s.data.put("registrations", new JSONArray());

        // class-A hospitals
        s.route("GET " + BASE, req -> {
            req.user();
            JSONArray list = new JSONArray();
            for (JSONObject h : classA(s)) {
                JSONObject item = new JSONObject(true);
                item.put("hospitalId", h.getString("hospitalId"));
                item.put("hospitalName", h.getString("hospitalName"));
                item.put("hospitalAddress", h.getString("hospitalAddress"));
                item.put("hospitalPicture", h.getString("hospitalPicture"));
                item.put("hospitalType", h.getString("hospitalLevel"));
                item.put("isOpen", h.getIntValue("isOpen"));
                list.add(item);
            }
            return list;
        });

        // departments of a hospital
        s.route("GET " + BASE + "/{hospitalId}/depts", req -> {
            req.user();
            return hospital(s, req.path("hospitalId")).getJSONArray("departments").clone();
        });

        // expert doctors of a department
        s.route("GET " + BASE + "/{hospitalId}/depts/{deptCode}/doctors", req -> {
            req.user();
            JSONObject h = hospital(s, req.path("hospitalId"));
            JSONArray list = new JSONArray();
            for (Object o : h.getJSONArray("doctors")) {
                JSONObject d = (JSONObject) o;
                if (d.getString("deptCode").equals(req.path("deptCode"))) {
                    JSONObject item = new JSONObject(true);
                    item.put("doctorId", d.getString("id"));
                    item.put("doctorName", d.getString("name"));
                    item.put("doctorTile", d.getString("duty"));
                    item.put("doctSpecialty", d.getString("specialty"));
                    item.put("doctSex", d.getString("gender"));
                    item.put("deptName", d.getString("department"));
                    list.add(item);
                }
            }
            return list;
        });

        // number sources of a department (general clinic) or of one of its doctors (expert clinic), startDate <= day < endDate
        s.route("GET " + BASE + "/{hospitalId}/depts/{deptCode}/numSource", req -> {
            req.user();
            hospital(s, req.path("hospitalId"));
            String start = req.required(req.query("startDate"), "缺少开始日期");
            String end = req.required(req.query("endDate"), "缺少结束日期");
            String doctorId = req.query("doctorId") == null ? "" : req.query("doctorId");
            JSONArray list = new JSONArray();
            for (JSONObject n : numSources(s)) {
                String day = n.getString("scheduleDate");
                if (n.getString("hospitalId").equals(req.path("hospitalId")) && n.getString("deptCode").equals(req.path("deptCode"))
                        && n.getString("orderNumType").equals(req.query("orderNumType")) && n.getString("doctorId").equals(doctorId)
                        && day.compareTo(start) >= 0 && day.compareTo(end) < 0) {
                    list.add(n.clone());
                }
            }
            return list;
        });

        // book a number source (only for a patient whose family-doctor signing is approved)
        s.route("POST " + BASE + "/{hospitalId}/depts/{deptCode}/numSource", req -> {
            Account a = req.user();
            JSONObject h = hospital(s, req.path("hospitalId"));
            if (!"2".equals(a.signStatus)) {
                throw new ApiError(PatientServer.CODE_FAIL, "3".equals(a.signStatus) ? "您的签约正在审核中" : "您还未签约家庭医生");
            }
            JSONObject n = numSource(s, req.query("numSourceId"));
            if (n == null || !n.getString("hospitalId").equals(h.getString("hospitalId")) || !n.getString("deptCode").equals(req.path("deptCode"))
                    || !n.getString("scheduleId").equals(req.query("scheduleId"))) {
                throw new ApiError(PatientServer.CODE_FAIL, "号源不存在");
            }
            if (n.getIntValue("remainNum") <= 0) {
                throw new ApiError(PatientServer.CODE_FAIL, "该号源已约满");
            }
            n.put("remainNum", String.valueOf(n.getIntValue("remainNum") - 1));
            JSONArray orders = s.data.getJSONArray("registrations");
            JSONObject doctor = n.getString("doctorId").isEmpty() ? null : s.doctor(n.getString("doctorId"));
            JSONObject order = new JSONObject(true);
            order.put("orderId", String.format("GH%06d", orders.size() + 1));
            order.put("userName", a.name.isEmpty() ? a.account : a.name);
            order.put("hospitalName", h.getString("hospitalName"));
            order.put("doctorName", doctor == null ? "" : doctor.getString("name"));
            order.put("deptName", deptName(h, n.getString("deptCode")));
            order.put("reservationDate", n.getString("scheduleDate"));
            order.put("startTime", n.getString("startTime"));
            order.put("endTime", n.getString("endTime"));
            order.put("cardNo", a.personcard);
            order.put("orderNumType", n.getString("orderNumType"));
            order.put("orderStatus", "1");
            order.put("account", a.account);
            order.put("numSourceId", n.getString("numSourceId"));
            orders.add(order);
            return null;
        });

        // the patient's registrations, newest first
        s.route("GET " + BASE + "/reservations", req -> registrations(s, req.user().account));

        // cancel a registration ("1" booked -> "2" returned) or a booking, the number source is free again
        s.route("POST " + BASE + "/reservations/cancel/{orderId}", req -> {
            Account a = req.user();
            for (Object o : s.data.getJSONArray("registrations")) {
                JSONObject order = (JSONObject) o;
                if (order.getString("orderId").equals(req.path("orderId")) && order.getString("account").equals(a.account)) {
                    if (!"1".equals(order.getString("orderStatus"))) {
                        throw new ApiError(PatientServer.CODE_FAIL, "该预约不能取消");
                    }
                    order.put("orderStatus", "2");
                    JSONObject n = numSource(s, order.getString("numSourceId"));
                    n.put("remainNum", String.valueOf(n.getIntValue("remainNum") + 1));
                    return null;
                }
            }
            // the community centres' bookings (vaccination, child check-up, pregnancy card) are cancelled here too
            BookingRoutes.cancel(s, a, req.path("orderId"));
            return null;
        });
    }

    // ---- state readable by tests ----

    /** The number sources of a hospital's department (doctorId "" = general clinic), copies, in date and time order. */
    public static List<JSONObject> numSources(PatientServer s, String hospitalId, String deptCode, String doctorId) {
        synchronized (s) {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject n : numSources(s)) {
                if (n.getString("hospitalId").equals(hospitalId) && n.getString("deptCode").equals(deptCode)
                        && n.getString("doctorId").equals(doctorId)) {
                    list.add(n.clone());
                }
            }
            return list;
        }
    }

    /** The registrations of an account as their list shows them (newest first), copies. */
    public static List<JSONObject> registrations(PatientServer s, String account) {
        synchronized (s) {
            List<JSONObject> list = new ArrayList<>();
            for (Object o : s.data.getJSONArray("registrations")) {
                JSONObject order = (JSONObject) o;
                if (order.getString("account").equals(account)) {
                    JSONObject item = order.clone();
                    item.remove("account");
                    item.remove("numSourceId");
                    list.add(0, item);
                }
            }
            return list;
        }
    }

    // ---- start data ----

    private static List<JSONObject> classA(PatientServer s) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : s.data.getJSONArray("hospitals")) {
            if (((JSONObject) o).getString("hospitalType").startsWith("A")) {
                list.add((JSONObject) o);
            }
        }
        return list;
    }

    private static JSONObject hospital(PatientServer s, String hospitalId) throws ApiError {
        for (JSONObject h : classA(s)) {
            if (h.getString("hospitalId").equals(hospitalId)) {
                if (h.getIntValue("isOpen") != 1) {
                    throw new ApiError(PatientServer.CODE_FAIL, "该医院暂未开通预约挂号");
                }
                return h;
            }
        }
        throw new ApiError(PatientServer.CODE_FAIL, "医院不存在");
    }

    private static String deptName(JSONObject h, String deptCode) {
        for (Object o : h.getJSONArray("departments")) {
            if (((JSONObject) o).getString("deptCode").equals(deptCode)) {
                return ((JSONObject) o).getString("deptName");
            }
        }
        return "";
    }

    private static List<JSONObject> numSources(PatientServer s) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : s.data.getJSONArray("numSources")) {
            list.add((JSONObject) o);
        }
        return list;
    }

    private static JSONObject numSource(PatientServer s, String numSourceId) {
        for (JSONObject n : numSources(s)) {
            if (n.getString("numSourceId").equals(numSourceId)) {
                return n;
            }
        }
        return null;
    }

    /**
     * Number sources from tomorrow on: the general clinic of every department on the configured weekdays (morning and
     * afternoon), and the expert clinic of every doctor on the half days his weekly schedule names; one per time slot.
     */
    private static JSONArray releaseNumSources(JSONObject data) {
        JSONObject conf = data.getJSONObject("registration");
        JSONObject slots = conf.getJSONObject("slots");
        JSONObject general = conf.getJSONObject(GENERAL);
        JSONObject expert = conf.getJSONObject(EXPERT);
        JSONArray out = new JSONArray();
        int[] ids = {0, 0};
        LocalDate today = LocalDate.now();
        for (int i = 1; i <= conf.getIntValue("days"); i++) {
            LocalDate day = today.plusDays(i);
            String weekday = String.valueOf(day.getDayOfWeek().getValue());
            for (Object o : data.getJSONArray("hospitals")) {
                JSONObject h = (JSONObject) o;
                if (!h.getString("hospitalType").startsWith("A")) {
                    continue;
                }
                for (Object d : h.getJSONArray("departments")) {
                    String dept = ((JSONObject) d).getString("deptCode");
                    if (general.getJSONArray("weekdays").contains(day.getDayOfWeek().getValue())) {
                        for (String range : new String[]{"1", "2"}) {
                            release(out, ids, h, dept, "", GENERAL, day, range, slots.getJSONArray(range), general);
                        }
                    }
                    for (Object doc : h.getJSONArray("doctors")) {
                        JSONObject doctor = (JSONObject) doc;
                        JSONObject week = doctor.getJSONObject("schedule").getJSONObject(weekday);
                        if (!doctor.getString("deptCode").equals(dept) || week == null) {
                            continue;
                        }
                        if (!week.getString("morning").isEmpty()) {
                            release(out, ids, h, dept, doctor.getString("id"), EXPERT, day, "1", slots.getJSONArray("1"), expert);
                        }
                        if (!week.getString("afternoon").isEmpty()) {
                            release(out, ids, h, dept, doctor.getString("id"), EXPERT, day, "2", slots.getJSONArray("2"), expert);
                        }
                    }
                }
            }
        }
        return out;
    }

    /** One half-day schedule (one scheduleId) with a number source per time slot. */
    private static void release(JSONArray out, int[] ids, JSONObject h, String dept, String doctorId, String type,
                                LocalDate day, String timeRange, JSONArray times, JSONObject conf) {
        String scheduleId = String.format("SC%05d", ++ids[0]);
        for (Object t : times) {
            JSONArray time = (JSONArray) t;
            JSONObject n = new JSONObject(true);
            n.put("hospitalId", h.getString("hospitalId"));
            n.put("deptCode", dept);
            n.put("doctorId", doctorId);
            n.put("orderNumType", type);
            n.put("scheduleId", scheduleId);
            n.put("numSourceId", String.format("NS%06d", ++ids[1]));
            n.put("scheduleDate", day.toString());
            n.put("timeRange", timeRange);
            n.put("startTime", time.getString(0));
            n.put("endTime", time.getString(1));
            n.put("remainNum", conf.getString("remainNum"));
            n.put("visitCost", conf.getString("visitCost"));
            out.add(n);
        }
    }
}
