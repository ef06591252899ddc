/*
 * Holds app-wide client settings and helpers: insurance type codes with their checks and picker
 * list, two format validators, and two remote calls (posting a signature and fetching a hospital
 * level). The calls share one HTTP helper owned by the lazily created shared instance.
 */
package com.belvalin.hs.g.cn.patient.api;

import com.belvalin.hs.g.cn.patient.entity.SignMessageItem;
import com.belvalin.hs.g.fdm.common.callback.RequestCallback;
import com.belvalin.hs.g.fdm.common.util.HttpUtil;
import com.belvalin.hs.g.fdm.common.view.radiogroup.SimpleCodeValueItem;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ClientConfig {
    /**
     * Insurance codes compared by the is...Insurance checks and used as the item codes in the
     * picker list; medical is "1", social is "0".
     */
    public static String MEDICAL_INSURANCE_CODE = "1";
    public static String SOCIAL_INSURANCE_CODE = "0";
    private static volatile ClientConfig instance;
    private HttpUtil httpClient = new HttpUtil();
    public static String RESERVED_CODE_C = "002";
    public static String RESERVED_CODE_D = "003";
    public static String RESERVED_CODE_E = "004";

    /**
     * Double-checked lazy creation; the volatile field makes the instance fully built before
     * another thread can see it.
     */
    public static ClientConfig getInstance() {
        if (instance == null) {
            synchronized (ClientConfig.class) {
                if (instance == null) {
                    instance = new ClientConfig();
                }
            }
        }
        return instance;
    }


    /**
     * The URL goes on the params object and the signature item becomes the JSON body, so the
     * helper's post takes only params and callback.
     */
    public void submitSignature(SignMessageItem item, RequestCallback callback) {
        SignedRequestParams params = new SignedRequestParams();
        params.setJsonBody(item);
        params.setUrl("https://www.patient-portal.example/fusCN/api/sign");
        this.httpClient.post(params, callback);
    }

    /**
     * The hospital id is appended to the path as given; the params object carries nothing extra.
     */
    public void getHospitalLevel(String appointmentHos, RequestCallback callback) {
        SignedRequestParams params = new SignedRequestParams();
        this.httpClient.get("https://www.patient-portal.example/fusCN/api/hospital/level/" + appointmentHos, params, callback);
    }

    /**
     * The constant is the receiver of equals, so a null type returns false instead of throwing.
     */
    public boolean isMedicalInsurance(String insuranceType) {
        return MEDICAL_INSURANCE_CODE.equals(insuranceType);
    }

    /**
     * Returns a new list on each call, social first and then medical, each pairing a code with its
     * display label.
     */
    public List<SimpleCodeValueItem> getInsuranceTypes() {
        List<SimpleCodeValueItem> list = new ArrayList<>();
        list.add(new SimpleCodeValueItem(SOCIAL_INSURANCE_CODE, "社保"));
        list.add(new SimpleCodeValueItem(MEDICAL_INSURANCE_CODE, "医保"));
        return list;
    }

    public boolean isSocialInsurance(String insuranceType) {
        return SOCIAL_INSURANCE_CODE.equals(insuranceType);
    }
    /**
     * Requires exactly nine characters: one uppercase letter, seven digits, then an uppercase
     * letter or a digit, so "A1234567B" passes and "a1234567B" fails; a null value throws from
     * Pattern.matcher.
     */
    public boolean isValidCardNo(String value) {
        return Pattern.compile("^[A-Z][0-9]{7}[A-Z0-9]$").matcher(value).matches();
    }

    /**
     * Passes only for exactly ten ASCII digits; "0123456789" passes, a nine-digit or signed value
     * fails.
     */
    public boolean isValidNumericCode(String value) {
        return Pattern.compile("^[0-9]{10}$").matcher(value).matches();
    }
}
