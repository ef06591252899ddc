/*
 * Computes BMI and its label, supplies fixed threshold ranges per measuring time point, builds
 * sample history, and wraps the measurement endpoints. Submits send form body fields; history
 * reads pass the caller's options as query params. calculateBmi feeds getBmiLabel; the other
 * members are independent.
 */
package com.belvalin.hs.g.cn.patient.api;

import com.belvalin.hs.g.cn.patient.entity.MeasureHistoryListResponse;
import com.belvalin.hs.g.cn.patient.entity.MeasureThresholdEntity;
import com.belvalin.hs.g.fdm.common.callback.RequestCallback;
import com.belvalin.hs.g.fdm.common.util.HttpUtil;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MeasureApi {
    private HttpUtil httpClient = new HttpUtil();

    // Height in cm, weight in kg; result rounded to one decimal, -1 on failure
    public float calculateBmi(float height, float weight) {
        float bmi = -1;
        try {
            // The US symbols keep the decimal separator a dot so Float.parseFloat can read the
            // formatted text in any locale.
            DecimalFormat f = new DecimalFormat("###.0", DecimalFormatSymbols.getInstance(Locale.US));
            f.setRoundingMode(RoundingMode.HALF_UP);
            bmi = Float.parseFloat(f.format(weight / (height * height / 10000f)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmi;
    }

    /**
     * Each point gets the ranges 0 to 3.9 and a high range up to 34.0 starting at 6.1 for points
     * 1, 3 and 5 and at 7.8 for points 2, 4, 6, 7 and 8; any other number falls back to point 1's
     * entity.
     */
    public MeasureThresholdEntity getThresholdEntity(int pointInTime) {
        switch (pointInTime) {
            case 1: {
                return new MeasureThresholdEntity("早餐前", new float[][]{{0f, 3.9f}, {6.1f, 34.0f}}, 1);
            }
            case 2: {
                return new MeasureThresholdEntity("早餐后", new float[][]{{0f, 3.9f}, {7.8f, 34.0f}}, 2);
            }
            case 3: {
                return new MeasureThresholdEntity("午餐前", new float[][]{{0f, 3.9f}, {6.1f, 34.0f}}, 3);
            }
            case 4: {
                return new MeasureThresholdEntity("午餐后", new float[][]{{0f, 3.9f}, {7.8f, 34.0f}}, 4);
            }
            case 5: {
                return new MeasureThresholdEntity("晚餐前", new float[][]{{0f, 3.9f}, {6.1f, 34.0f}}, 5);
            }
            case 6: {
                return new MeasureThresholdEntity("晚餐后", new float[][]{{0f, 3.9f}, {7.8f, 34.0f}}, 6);
            }
            case 7: {
                return new MeasureThresholdEntity("睡前", new float[][]{{0f, 3.9f}, {7.8f, 34.0f}}, 7);
            }
            case 8: {
                return new MeasureThresholdEntity("凌晨", new float[][]{{0f, 3.9f}, {7.8f, 34.0f}}, 8);
            }
            default: {
                return new MeasureThresholdEntity("早餐前", new float[][]{{0f, 3.9f}, {6.1f, 34.0f}}, 1);
            }
        }
    }

    /**
     * Both items get separate lists holding the same two MeasureItem objects, so changing a
     * measure through one item changes it in the other.
     */
    public List<MeasureHistoryListResponse.MeasureHistoryItem> getSampleHistory() {
        MeasureHistoryListResponse.MeasureHistoryItem item1 = new MeasureHistoryListResponse.MeasureHistoryItem();
        item1.date = "2017-05-20";

        MeasureHistoryListResponse.MeasureItem bloodSugar = new MeasureHistoryListResponse.MeasureItem();
        bloodSugar.name = "血糖";
        bloodSugar.value = "6.0mmol/L";
        MeasureHistoryListResponse.MeasureItem bloodPressure = new MeasureHistoryListResponse.MeasureItem();
        bloodPressure.name = "血压";
        bloodPressure.value = "80/120mmHg";
        List<MeasureHistoryListResponse.MeasureItem> measures = new ArrayList<>();
        measures.add(bloodSugar);
        measures.add(bloodPressure);
        item1.values = new ArrayList<>();
        item1.values.addAll(measures);


        MeasureHistoryListResponse.MeasureHistoryItem item2 = new MeasureHistoryListResponse.MeasureHistoryItem();
        item2.date = "2017-03-20";
        item2.values = new ArrayList<>();
        item2.values.addAll(measures);

        List<MeasureHistoryListResponse.MeasureHistoryItem> history = new ArrayList<>();
        history.add(item1);
        history.add(item2);
        return history;
    }

    public void getMeasures(RequestCallback callback) {
        SignedRequestParams params = new SignedRequestParams();
        this.httpClient.get("https://www.patient-portal.example/fusCN/api/measure", params, callback);
    }

    public void submitBloodSugar(String fpg, String postDate, String pointInTime, RequestCallback callback) {
        SignedRequestParams params = new SignedRequestParams();
        params.addBodyParam("fpg", fpg);
        params.addBodyParam("postDate", postDate);
        params.addBodyParam("pointInTime", pointInTime);

        this.httpClient.post("https://www.patient-portal.example/fusCN/api/measure/bloodsugar", params, callback);
    }

    public void submitBloodPressure(String dia, String sys, String postDate, String pointInTime, RequestCallback callback) {
        SignedRequestParams params = new SignedRequestParams();
        params.addBodyParam("diastolic", dia);
        params.addBodyParam("systolic", sys);
        params.addBodyParam("postDate", postDate);
        params.addBodyParam("pointInTime", pointInTime);

        this.httpClient.post("https://www.patient-portal.example/fusCN/api/measure/pressure", params, callback);
    }

    public void getRecentHistory(Map<String, String> options, RequestCallback callback) {
        SignedRequestParams params = new SignedRequestParams();
        params.addParams(options);

        this.httpClient.get("https://www.patient-portal.example/fusCN/api/measure/recentHistory", params, callback);
    }

    /**
     * Bands are checked in ascending order, so the first upper bound above the value picks the
     * label; 22.5 takes the second label, and a failed calculation of -1 takes the first.
     */
    public String getBmiLabel(float height, float weight) {
        float bmi = this.calculateBmi(height, weight);
        if (bmi < 18.5) {
            return String.valueOf(bmi) + "(偏瘦)";
        }
        if (bmi < 24) {
            return String.valueOf(bmi) + "(正常)";
        }
        if (bmi < 27) {
            return String.valueOf(bmi) + "(偏胖)";
        }
        if (bmi < 30) {
            return String.valueOf(bmi) + "(肥胖)";
        }
        if (bmi < 40) {
            return String.valueOf(bmi) + "(重度肥胖)";
        }
        return String.valueOf(bmi) + "(极重度肥胖)";
    }

    public void submitBmi(String height, String weight, String postDate, RequestCallback callback) {
        SignedRequestParams params = new SignedRequestParams();
        params.addBodyParam("height", height);
        params.addBodyParam("weight", weight);
        params.addBodyParam("postDate", postDate);

        this.httpClient.post("https://www.patient-portal.example/fusCN/api/measure/bmi", params, callback);
    }

    public void getBloodSugarHistory(Map<String, String> options, RequestCallback callback) {
        SignedRequestParams params = new SignedRequestParams();
        params.addParams(options);

        this.httpClient.get("https://www.patient-portal.example/fusCN/api/measure/bloodsugar", params, callback);
    }

    public void getBloodPressureHistory(Map<String, String> options, RequestCallback callback) {
        SignedRequestParams params = new SignedRequestParams();
        params.addParams(options);

        this.httpClient.get("https://www.patient-portal.example/fusCN/api/measure/pressure", params, callback);
    }

    public void getBmiHistory(Map<String, String> options, RequestCallback callback) {
        SignedRequestParams params = new SignedRequestParams();
        params.addParams(options);

        this.httpClient.get("https://www.patient-portal.example/fusCN/api/measure/bmi", params, callback);
    }
}
