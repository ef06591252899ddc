// Stand-in for the patient app's backend: vital signs (blood pressure, blood sugar, BMI), the latest values and the histories.
package com.belvalin.hs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.server.PatientServer.ApiError;
import com.belvalin.hs.server.PatientServer.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

final class MeasureRoutes {
    private static final String BASE = "/fusCN/api/measure";
    /** Days per history page. */
    static final int PAGE_SIZE = 10;
    private static final AtomicLong IDS = new AtomicLong();
    private static final String[] SUGAR_POINTS = {"早餐前", "早餐后", "午餐前", "午餐后", "晚餐前", "晚餐后", "睡前", "凌晨"};

    private MeasureRoutes() {
    }

    static void register(final PatientServer s) {
        // the latest values, as the overview shows them
        s.route("GET " + BASE, req -> {
            Account a = req.user();
            JSONObject d = new JSONObject(true);
            d.put("lastPressure", unit(a.lastPressure(), "mmHg"));
            d.put("lastBloodSugar", unit(a.lastBloodSugar(), "mmol/L"));
            d.put("lastBmi", a.lastBmi());
            return d;
        });

        // add a blood sugar
        s.route("POST " + BASE + "/bloodsugar", req -> {
            Account a = req.user();
            JSONObject m = entry(req, "fpg");
            m.put("pointInTime", point(req, SUGAR_POINTS.length));
            a.bloodSugars.add(m);
            return null;
        });

        // add a blood pressure (pointInTime 1 before breakfast, 2 before sleep)
        s.route("POST " + BASE + "/pressure", req -> {
            Account a = req.user();
            JSONObject m = entry(req, "systolic", "diastolic");
            m.put("pointInTime", point(req, 2));
            a.pressures.add(m);
            return null;
        });

        // add height (cm) and weight (kg)
        s.route("POST " + BASE + "/bmi", req -> {
            req.user().bmis.add(entry(req, "height", "weight"));
            return null;
        });

        // blood sugar history by day
        s.route("GET " + BASE + "/bloodsugar", req -> page(req, req.user().bloodSugars, m -> {
            JSONObject r = new JSONObject(true);
            r.put("fpg", m.getString("fpg"));
            r.put("pointInTime", m.getString("pointInTime"));
            r.put("name", SUGAR_POINTS[m.getIntValue("pointInTime") - 1]);
            return r;
        }));

        // blood pressure history by day
        s.route("GET " + BASE + "/pressure", req -> page(req, req.user().pressures, m -> {
            JSONObject r = new JSONObject(true);
            r.put("pressure", m.getString("systolic") + "/" + m.getString("diastolic"));
            r.put("systolic", m.getString("systolic"));
            r.put("diastolic", m.getString("diastolic"));
            r.put("pointInTime", m.getString("pointInTime"));
            return r;
        }));

        // BMI history by day
        s.route("GET " + BASE + "/bmi", req -> page(req, req.user().bmis, m -> {
            JSONObject r = new JSONObject(true);
            r.put("height", m.getString("height"));
            r.put("weight", m.getString("weight"));
            r.put("bmi", Account.bmi(m));
            return r;
        }));

        // all three kinds by day
        s.route("GET " + BASE + "/recentHistory", req -> {
            Account a = req.user();
            List<JSONObject> all = new ArrayList<>();
            for (JSONObject m : a.pressures) {
                all.add(value(m, "血压", m.getString("systolic") + "/" + m.getString("diastolic") + "mmHg"));
            }
            for (JSONObject m : a.bloodSugars) {
                all.add(value(m, "血糖", m.getString("fpg") + "mmol/L"));
            }
            for (JSONObject m : a.bmis) {
                all.add(value(m, "BMI", Account.bmi(m)));
            }
            Collections.sort(all, (x, y) -> x.getString("id").compareTo(y.getString("id")));
            return page(req, all, "values", m -> {
                JSONObject r = (JSONObject) m.clone();
                r.remove("postDate");
                return r;
            });
        });
    }

    /** The posted date and the named numbers (all required), with a new id in posting order. */
    private static JSONObject entry(Request req, String... numbers) throws ApiError {
        JSONObject m = new JSONObject(true);
        m.put("id", String.format("%08d", IDS.incrementAndGet()));
        String date = req.required(req.body("postDate"), "请选择测量时间");
        if (!date.matches("\\d{4}-\\d{2}-\\d{2}")) {
            throw new ApiError(PatientServer.CODE_FAIL, "测量时间格式错误");
        }
        m.put("postDate", date);
        for (String name : numbers) {
            String v = req.required(req.body(name), "请输入测量值");
            try {
                if (Double.parseDouble(v) <= 0) {
                    throw new NumberFormatException();
                }
            } catch (NumberFormatException e) {
                throw new ApiError(PatientServer.CODE_FAIL, "测量值不正确");
            }
            m.put(name, v);
        }
        return m;
    }

    private static String point(Request req, int max) throws ApiError {
        String p = req.required(req.body("pointInTime"), "请选择测量点");
        if (!p.matches("\\d") || Integer.parseInt(p) < 1 || Integer.parseInt(p) > max) {
            throw new ApiError(PatientServer.CODE_FAIL, "测量点不正确");
        }
        return p;
    }

    private static String unit(String value, String unit) {
        return value.isEmpty() ? "" : value + unit;
    }

    private static JSONObject value(JSONObject m, String name, String text) {
        JSONObject v = new JSONObject(true);
        v.put("id", m.getString("id"));
        v.put("postDate", m.getString("postDate"));
        v.put("name", name);
        v.put("value", text);
        return v;
    }

    private static Object page(Request req, List<JSONObject> list, Function<JSONObject, JSONObject> row) throws ApiError {
        return page(req, list, "result", row);
    }

    /**
     * One page of days, newest first; within a day the latest posted first. The page number goes back in more_params.
     */
    private static Object page(Request req, List<JSONObject> list, String key, Function<JSONObject, JSONObject> row)
            throws ApiError {
        List<JSONObject> sorted = new ArrayList<>(list);
        Collections.reverse(sorted);
        sorted.sort((x, y) -> y.getString("postDate").compareTo(x.getString("postDate")));
        Map<String, JSONArray> days = new LinkedHashMap<>();
        for (JSONObject m : sorted) {
            days.computeIfAbsent(m.getString("postDate"), d -> new JSONArray()).add(row.apply(m));
        }
        int page;
        try {
            page = req.query("page") == null ? 1 : Integer.parseInt(req.query("page"));
        } catch (NumberFormatException e) {
            throw new ApiError(PatientServer.CODE_FAIL, "页码不正确");
        }
        List<String> dates = new ArrayList<>(days.keySet());
        int from = Math.max(0, (page - 1) * PAGE_SIZE);
        int to = Math.min(dates.size(), from + PAGE_SIZE);
        JSONArray content = new JSONArray();
        for (int i = from; i < to; i++) {
            JSONObject day = new JSONObject(true);
            day.put("date", dates.get(i));
            day.put(key, days.get(dates.get(i)));
            content.add(day);
        }
        JSONObject data = new JSONObject(true);
        data.put("content", content);
        data.put("more", to < dates.size());
        if (to < dates.size()) {
            JSONObject next = new JSONObject();
            next.put("page", String.valueOf(page + 1));
            data.put("more_params", next);
        }
        return data;
    }
}
