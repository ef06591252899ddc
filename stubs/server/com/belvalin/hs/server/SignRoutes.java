// Stand-in for the patient app's backend: family-doctor signing (doctors of a hospital, hospitals by level, the signing request and its approval) and the doctors' weekly schedules.
package com.belvalin.hs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.server.PatientServer.ApiError;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAdjusters;

final class SignRoutes {
    private static final String BASE = "/fusCN/api";
    /** Doctors per page of the paged doctor list (small, so that the few doctors of the start data fill more than one page). */
    private static final int PAGE_SIZE = 2;
    private static final String[] DAY_NAMES = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private SignRoutes() {
    }

    static void register(final PatientServer s) {
        // all doctors of a hospital (the signing pager)
        s.route("GET " + BASE + "/hospital/v2/{hospitalId}/doctor", req -> {
            req.user();
            JSONArray list = new JSONArray();
            for (Object d : hospital(s, req.path("hospitalId")).getJSONArray("doctors")) {
                list.add(doctorInfo((JSONObject) d));
            }
            return list;
        });

        // doctors of a hospital, paged; more_params = {page}
        s.route("GET " + BASE + "/hospital/{hospitalId}/doctor", req -> {
            req.user();
            JSONArray doctors = hospital(s, req.path("hospitalId")).getJSONArray("doctors");
            int page;
            try {
                page = req.query("page") == null ? 1 : Integer.parseInt(req.query("page"));
            } catch (NumberFormatException e) {
                page = 0;
            }
            if (page < 1) {
                throw fail("页码不正确");
            }
            int from = Math.min(doctors.size(), (page - 1) * PAGE_SIZE);
            int to = Math.min(doctors.size(), from + PAGE_SIZE);
            JSONArray content = new JSONArray();
            for (int i = from; i < to; i++) {
                content.add(doctorInfo(doctors.getJSONObject(i)));
            }
            JSONObject result = new JSONObject(true);
            result.put("content", content);
            result.put("more", to < doctors.size());
            JSONObject more = new JSONObject(true);
            more.put("page", String.valueOf(page + 1));
            result.put("more_params", to < doctors.size() ? more : null);
            return result;
        });

        // open hospitals of a level ("01" community centres B1, "02" A2, "03" A3)
        s.route("GET " + BASE + "/hospital/level/{level}", req -> {
            req.user();
            String level = req.path("level");
            if (!level.matches("0[123]")) {
                throw fail("医院级别不正确");
            }
            JSONArray list = new JSONArray();
            for (Object o : s.data.getJSONArray("hospitals")) {
                JSONObject h = (JSONObject) o;
                if (level.equals(level(h)) && h.getIntValue("isOpen") == 1) {
                    JSONObject item = new JSONObject(true);
                    item.put("hospitalId", h.getString("hospitalId"));
                    item.put("hospitalName", h.getString("hospitalName"));
                    list.add(item);
                }
            }
            return list;
        });

        // signing request: recorded, pending the doctor's approval; answers the new signStatus
        s.route("POST " + BASE + "/sign", req -> {
            Account a = req.user();
            if ("2".equals(a.signStatus)) {
                throw fail("您已签约家庭医生");
            }
            if ("3".equals(a.signStatus)) {
                throw fail("您的签约正在审核中");
            }
            if (!"1".equals(a.verifyStatus)) {
                throw fail("您还未做实名认证，请完成实名认证");
            }
            JSONObject body = req.body();
            req.required(body.getString("name"), "请填写姓名");
            req.required(body.getString("personcard"), "请输入身份证号码");
            if (!"0".equals(body.getString("cardKind")) && !"1".equals(body.getString("cardKind"))) {
                throw fail("请选择就诊人卡类型");
            }
            req.required(body.getString("cardId"), "请输入卡号");
            req.required(body.getString("mobilePhone"), "请输入手机号码");
            String doctorId = req.required(body.getString("famId"), "请选择家庭医生");
            if (s.doctor(doctorId) == null) {
                throw fail("医生不存在");
            }
            String[] keys = {"signOrgid", "signOrgidLv2", "signOrgidLv3"};
            for (int i = 0; i < keys.length; i++) {
                JSONObject h = findHospital(s, body.getString(keys[i]));
                if (h == null || !("0" + (i + 1)).equals(level(h))) {
                    throw fail("请选择" + "一二三".charAt(i) + "级医院");
                }
            }
            a.signRequest = body;
            a.signStatus = "3";
            return a.signStatus;
        });

        // a doctor's schedule from startDate to endDate (published up to the end of next week); code 1 = none
        s.route("GET " + BASE + "/scheduling", req -> {
            req.user();
            JSONObject doctor = s.doctor(req.required(req.query("doctorid"), "请选择医生"));
            LocalDate start = date(req.query("startDate"));
            LocalDate end = date(req.query("endDate"));
            LocalDate published = LocalDate.now().with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY)).plusWeeks(1);
            JSONArray list = new JSONArray();
            boolean any = false;
            for (LocalDate day = start; doctor != null && !day.isAfter(end) && !day.isAfter(published); day = day.plusDays(1)) {
                JSONObject half = doctor.getJSONObject("schedule").getJSONObject(String.valueOf(day.getDayOfWeek().getValue()));
                JSONObject item = new JSONObject(true);
                item.put("date", day.toString());
                item.put("dayOfWeek", DAY_NAMES[day.getDayOfWeek().getValue() - 1]);
                item.put("morning", half.getString("morning"));
                item.put("afternoon", half.getString("afternoon"));
                any |= !half.getString("morning").isEmpty() || !half.getString("afternoon").isEmpty();
                list.add(item);
            }
            if (!any) {
                throw fail("暂无排班信息");
            }
            return list;
        });
    }

    /** Approves the account's pending signing as the doctor would: signed ("2") with the requested doctor, 1+1+1 (the request takes a hospital of each level). */
    static Account approve(PatientServer s, String account) {
        Account a = s.accounts.get(account);
        if (a == null || !"3".equals(a.signStatus) || a.signRequest == null) {
            throw new IllegalStateException("no pending signing for " + account);
        }
        a.signDoctorId = a.signRequest.getString("famId");
        a.signHospitalId = s.hospitalOfDoctor(a.signDoctorId).getString("hospitalId");
        a.signType = "2";
        a.signStatus = "2";
        return a;
    }

    /** A hospital of the start data, or null. */
    private static JSONObject findHospital(PatientServer s, String hospitalId) {
        for (Object o : s.data.getJSONArray("hospitals")) {
            if (((JSONObject) o).getString("hospitalId").equals(hospitalId)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static JSONObject hospital(PatientServer s, String hospitalId) throws ApiError {
        JSONObject h = findHospital(s, hospitalId);
        if (h == null) {
            throw fail("医院不存在");
        }
        return h;
    }

    /** "01".."03" from the hospital type (B1 community centre, A2, A3). */
    private static String level(JSONObject hospital) {
        String type = hospital.getString("hospitalType");
        return type == null || type.length() < 2 ? "" : "0" + type.substring(1);
    }

    private static JSONObject doctorInfo(JSONObject d) {
        JSONObject info = new JSONObject(true);
        for (String f : new String[]{"id", "name", "gender", "duty", "department", "intro", "avatar"}) {
            info.put(f, d.getString(f));
        }
        return info;
    }

    private static LocalDate date(String text) throws ApiError {
        try {
            return LocalDate.parse(text == null ? "" : text);
        } catch (DateTimeParseException e) {
            throw fail("日期格式不正确");
        }
    }

    private static ApiError fail(String msg) {
        return new ApiError(PatientServer.CODE_FAIL, msg);
    }
}
