// Stand-in for the patient app's backend: vaccination, child check-up and pregnancy-card booking at the community health
// centres (free number sources, booking, the patient's reservations and their cancellation).
package com.belvalin.hs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.server.PatientServer.ApiError;
import com.belvalin.hs.server.PatientServer.Request;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * The number sources are released at start (data.json "booking"); a booked source is no longer offered until the booking
 * is cancelled (through the registrations' cancel path, by the booking's order number). Tests read state here.
 */
public final class BookingRoutes {
    private static final String CHILD = "/fusCN/api/childHealthCare";
    private static final String GRAVIDA = "/fusCN/api/gravida/appointment";
    static final String VACCINATE = "vaccinate";
    static final String EXAMINE = "examine";
    static final String PUERPERA = "puerpera";

    private BookingRoutes() {
    }

    static void register(final PatientServer s) {
        s.data.put("bookingSources", release(s.data));
        s.data.put("bookings", new JSONArray());

        // free number sources of a centre, startDate <= day < endDate
        s.route("GET " + CHILD + "/vaccination/schedulingInfo", req -> schedule(s, req, VACCINATE));
        s.route("GET " + CHILD + "/physicalExamination/schedulingInfo", req -> schedule(s, req, EXAMINE));
        s.route("GET " + GRAVIDA + "/schedule", req -> schedule(s, req, PUERPERA));

        // book a number source for a child
        s.route("POST " + CHILD + "/vaccination/reservation", req -> ticket(reserve(s, req, VACCINATE)));
        s.route("POST " + CHILD + "/physicalExamination/reservation", req -> ticket(reserve(s, req, EXAMINE)));

        // the patient's reservations
        s.route("GET " + CHILD + "/vaccination/list", req -> list(s, req.user(), VACCINATE));
        s.route("GET " + CHILD + "/physicalExamination/list", req -> list(s, req.user(), EXAMINE));

        // may this woman book the card at this centre on this day
        s.route("GET " + GRAVIDA + "/check", req -> {
            req.user();
            checkNoAppointment(s, req.required(req.query("idcardNo"), "请填写身份证号"),
                    req.required(req.query("hospitalId"), "缺少医院"), req.required(req.query("appointmentDate"), "缺少预约日期"));
            return null;
        });

        // the patient's pregnancy-card appointments
        s.route("GET " + GRAVIDA + "/list", req -> list(s, req.user(), PUERPERA));

        // the pregnancy-card application (the four steps' form) books its number source
        s.route("POST " + GRAVIDA, req -> {
            JSONObject form = req.body();
            checkNoAppointment(s, req.required(form.getString("idcardNo"), "请填写身份证号"),
                    req.required(form.getString("hospitalId"), "缺少医院"), req.required(form.getString("appointmentDate"), "缺少预约日期"));
            JSONObject b = book(s, req, PUERPERA, form.getString("hospitalId"), form.getString("numSourceId"),
                    form.getString("name"), form.getString("idcardNo"), form.getString("phone"));
            b.put("form", form.clone());
            return ticket(b);
        });

        // a reservation of the patient
        s.route("GET " + CHILD + "/vaccination/{id}", req -> detail(s, req, VACCINATE));
        s.route("GET " + CHILD + "/physicalExamination/{id}", req -> detail(s, req, EXAMINE));
        s.route("GET " + GRAVIDA + "/{id}", req -> detail(s, req, PUERPERA));
    }

    // ---- state readable by tests ----

    /** Every booking of an account (status "1" booked, "2" cancelled), copies, in booking order. */
    public static List<JSONObject> bookings(PatientServer s, String account) {
        synchronized (s) {
            List<JSONObject> list = new ArrayList<>();
            for (Object o : s.data.getJSONArray("bookings")) {
                if (((JSONObject) o).getString("account").equals(account)) {
                    list.add(((JSONObject) o).clone());
                }
            }
            return list;
        }
    }

    // ---- handlers ----

    private static JSONArray schedule(PatientServer s, Request req, String service) throws ApiError {
        req.user();
        String hospitalId = req.required(req.query("hosOrgCode"), "缺少医院");
        String start = req.required(req.query("startDate"), "缺少开始日期");
        String end = req.required(req.query("endDate"), "缺少结束日期");
        JSONArray list = new JSONArray();
        for (Object o : s.data.getJSONArray("bookingSources")) {
            JSONObject n = (JSONObject) o;
            String day = n.getString("scheduleDate");
            if (n.getString("service").equals(service) && n.getString("hosOrgCode").equals(hospitalId)
                    && day.compareTo(start) >= 0 && day.compareTo(end) < 0 && booking(s, n.getString("numSourceId")) == null) {
                JSONObject item = n.clone();
                item.remove("service");
                list.add(item);
            }
        }
        return list;
    }

    private static JSONObject reserve(PatientServer s, Request req, String service) throws ApiError {
        JSONObject body = req.body();
        return book(s, req, service, body.getString("hosOrgCode"), body.getString("numSourceId"), body.getString("userName"),
                body.getString("userCardId"), body.getString("userPhone")).fluentPut("birthNo", body.getString("birthNo"));
    }

    private static JSONObject book(PatientServer s, Request req, String service, String hospitalId, String numSourceId,
                                   String name, String idCard, String phone) throws ApiError {
        Account a = req.user();
        JSONObject n = source(s, numSourceId);
        if (n == null || !n.getString("service").equals(service) || !n.getString("hosOrgCode").equals(hospitalId)) {
            throw new ApiError(PatientServer.CODE_FAIL, "号源不存在");
        }
        if (booking(s, numSourceId) != null) {
            throw new ApiError(PatientServer.CODE_FAIL, "该时段已被预约，请选择其他时段");
        }
        JSONArray bookings = s.data.getJSONArray("bookings");
        JSONObject h = hospital(s, hospitalId);
        JSONObject b = new JSONObject(true);
        b.put("id", String.valueOf(bookings.size() + 1));
        b.put("service", service);
        b.put("account", a.account);
        b.put("status", "1");
        b.put("hospitalId", hospitalId);
        b.put("hospitalName", h.getString("hospitalName"));
        b.put("hospitalAddress", h.getString("hospitalAddress"));
        for (String f : new String[]{"numSourceId", "scheduleId", "scheduleDate", "timeRange", "startTime", "endTime"}) {
            b.put(f, n.getString(f));
        }
        b.put("orderId", String.format("%s%06d", n.getString("resourceCode"), bookings.size() + 1));
        b.put("numPassword", String.format("%08d", PatientServer.RANDOM.nextInt(100000000)));
        b.put("name", req.required(name, "请填写姓名"));
        b.put("idCard", req.required(idCard, "请填写身份证号"));
        b.put("phone", req.required(phone, "请填写手机号码"));
        bookings.add(b);
        return b;
    }

    private static void checkNoAppointment(PatientServer s, String idCard, String hospitalId, String date) throws ApiError {
        for (Object o : s.data.getJSONArray("bookings")) {
            JSONObject b = (JSONObject) o;
            if (b.getString("service").equals(PUERPERA) && "1".equals(b.getString("status")) && b.getString("idCard").equals(idCard)
                    && b.getString("scheduleDate").equals(date) && b.getString("hospitalId").equals(hospitalId)) {
                throw new ApiError(PatientServer.CODE_FAIL, "该身份证号当天已在本院预约建卡，请勿重复预约");
            }
        }
    }

    private static JSONArray list(PatientServer s, Account a, String service) {
        JSONArray list = new JSONArray();
        for (Object o : s.data.getJSONArray("bookings")) {
            JSONObject b = (JSONObject) o;
            if (b.getString("service").equals(service) && b.getString("account").equals(a.account) && "1".equals(b.getString("status"))) {
                list.add(ticket(b));
            }
        }
        return list;
    }

    private static JSONObject detail(PatientServer s, Request req, String service) throws ApiError {
        Account a = req.user();
        for (Object o : s.data.getJSONArray("bookings")) {
            JSONObject b = (JSONObject) o;
            if (b.getString("id").equals(req.path("id")) && b.getString("service").equals(service)
                    && b.getString("account").equals(a.account)) {
                return ticket(b);
            }
        }
        throw new ApiError(PatientServer.CODE_FAIL, "预约记录不存在");
    }

    /** Cancelling with a booking's order number: cancels it ("1" booked -> "2" cancelled), its number source is free again. */
    static void cancel(PatientServer s, Account a, String orderId) throws ApiError {
        for (Object o : s.data.getJSONArray("bookings")) {
            JSONObject b = (JSONObject) o;
            if (b.getString("orderId").equals(orderId) && b.getString("account").equals(a.account)) {
                if (!"1".equals(b.getString("status"))) {
                    throw new ApiError(PatientServer.CODE_FAIL, "该预约不能取消");
                }
                b.put("status", "2");
                return;
            }
        }
        throw new ApiError(PatientServer.CODE_FAIL, "预约记录不存在");
    }

    /** A booking as the app reads it: ReservationSuccessItem, or PuerperaReservationInfo for the pregnancy card. */
    private static JSONObject ticket(JSONObject b) {
        boolean card = b.getString("service").equals(PUERPERA);
        JSONObject t = new JSONObject(true);
        t.put("id", b.getString("id"));
        t.put(card ? "hospital" : "hospitalName", b.getString("hospitalName"));
        t.put("hospitalAddress", b.getString("hospitalAddress"));
        t.put(card ? "appointmentDate" : "scheduleDate", b.getString("scheduleDate"));
        t.put("timeRange", b.getString("timeRange"));
        t.put("startTime", b.getString("startTime"));
        t.put("endTime", b.getString("endTime"));
        t.put(card ? "no" : "orderId", b.getString("orderId"));
        t.put("numPassword", b.getString("numPassword"));
        return t;
    }

    // ---- start data ----

    private static JSONObject hospital(PatientServer s, String hospitalId) {
        for (Object o : s.data.getJSONArray("hospitals")) {
            if (((JSONObject) o).getString("hospitalId").equals(hospitalId)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static JSONObject source(PatientServer s, String numSourceId) {
        for (Object o : s.data.getJSONArray("bookingSources")) {
            if (((JSONObject) o).getString("numSourceId").equals(numSourceId)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The active booking of a number source, or null when it is free. */
    private static JSONObject booking(PatientServer s, String numSourceId) {
        for (Object o : s.data.getJSONArray("bookings")) {
            JSONObject b = (JSONObject) o;
            if (b.getString("numSourceId").equals(numSourceId) && "1".equals(b.getString("status"))) {
                return b;
            }
        }
        return null;
    }

    /** From tomorrow on, for every open community centre: each service's time slots on its weekdays, one source per slot. */
    private static JSONArray release(JSONObject data) {
        JSONObject conf = data.getJSONObject("booking");
        JSONArray out = new JSONArray();
        LocalDate today = LocalDate.now();
        for (int i = 1; i <= conf.getIntValue("days"); i++) {
            LocalDate day = today.plusDays(i);
            for (Object o : data.getJSONArray("hospitals")) {
                JSONObject h = (JSONObject) o;
                if (!"B1".equals(h.getString("hospitalType")) || h.getIntValue("isOpen") != 1) {
                    continue;
                }
                for (String service : new String[]{VACCINATE, EXAMINE, PUERPERA}) {
                    JSONObject c = conf.getJSONObject(service);
                    if (!c.getJSONArray("weekdays").contains(day.getDayOfWeek().getValue())) {
                        continue;
                    }
                    JSONArray slots = c.getJSONArray("slots");
                    for (int k = 0; k < slots.size(); k++) {
                        JSONArray slot = slots.getJSONArray(k);
                        String scheduleId = c.getString("resourceCode") + h.getString("hospitalId")
                                + day.toString().replace("-", "") + slot.getString(0);
                        JSONObject n = new JSONObject(true);
                        n.put("service", service);
                        n.put("hosOrgCode", h.getString("hospitalId"));
                        n.put("hosName", h.getString("hospitalName"));
                        n.put("scheduleDate", day.toString());
                        n.put("timeRange", slot.getString(0));
                        n.put("startTime", slot.getString(1));
                        n.put("endTime", slot.getString(2));
                        n.put("scheduleId", scheduleId);
                        n.put("numSourceId", String.format("%s%02d", scheduleId, k + 1));
                        n.put("resourceCode", c.getString("resourceCode"));
                        n.put("resourceName", c.getString("resourceName"));
                        out.add(n);
                    }
                }
            }
        }
        return out;
    }
}
