/*
 * Fixed dictionary of codes and labels for patient forms: insurance, residence, occupation and
 * yes/no choices. It also checks insurance type strings and code formats. Each list method builds
 * a fresh list on every call, so a caller may change its copy without affecting others. The single
 * instance is created lazily under a class lock.
 */
package com.belvalin.hs.g.cn.patient.api;

import com.belvalin.hs.g.fdm.common.view.radiogroup.SimpleCodeValueItem;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class DictProvider {

    private DictProvider() {
    }

    /**
     * These codes are both the values listed by getInsuranceTypes and what the isXxxInsurance
     * checks compare against. They are public and non-final, so reassigning one changes both
     * places.
     */
    public static String MEDICAL_INSURANCE = "1";//医保
    public static String SOCIAL_INSURANCE = "0";//社保
    public static String SELF_PAY = "2";//自费

    private static DictProvider instance;

    public static DictProvider getInstance() {
        if (instance == null) {
            synchronized (DictProvider.class) {
                if (instance == null) {
                    instance = new DictProvider();
                }
            }
        }

        return instance;
    }

    public boolean isMedicalInsurance(String insuranceType) {
        // Calling equals on the constant makes a null insuranceType return false instead of
        // throwing.
        return MEDICAL_INSURANCE.equals(insuranceType);
    }

    public List<SimpleCodeValueItem> getResidenceTypes() {
        List<SimpleCodeValueItem> items = new ArrayList<>();
        items.add(new SimpleCodeValueItem("1", "本市非农"));
        items.add(new SimpleCodeValueItem("2", "本市农业"));
        items.add(new SimpleCodeValueItem("3", "非本市非农"));
        items.add(new SimpleCodeValueItem("4", "非本市农业"));
        items.add(new SimpleCodeValueItem("5", "外籍"));
        return items;
    }

    public boolean isSocialInsurance(String insuranceType) {
        return SOCIAL_INSURANCE.equals(insuranceType);
    }

    public List<SimpleCodeValueItem> getInsuranceTypes() {
        List<SimpleCodeValueItem> items = new ArrayList<>();
        items.add(new SimpleCodeValueItem(SOCIAL_INSURANCE, "社保"));
        items.add(new SimpleCodeValueItem(MEDICAL_INSURANCE, "医保"));
        items.add(new SimpleCodeValueItem(SELF_PAY, "自费就诊"));
        // "9" has no matching constant, so neither isMedicalInsurance nor isSocialInsurance
        // accepts it.
        items.add(new SimpleCodeValueItem("9", "其他卡"));
        return items;
    }

    public boolean isTenDigitCode(String code) {
        // Accepts exactly ten ASCII digits: "0123456789" matches, while "012345678" (nine) and
        // "01234567890" (eleven) do not.
        return Pattern.compile("^[0-9]{10}$").matcher(code).matches();
    }

    public List<SimpleCodeValueItem> getOccupationTypes() {
        List<SimpleCodeValueItem> items = new ArrayList<>();
        items.add(new SimpleCodeValueItem("0", "国家机关、党群组织、企业、事业单位负责人"));
        items.add(new SimpleCodeValueItem("1", "专业技术人员"));
        items.add(new SimpleCodeValueItem("3", "办事人员和相关人员"));
        items.add(new SimpleCodeValueItem("4", "商业、服务业人员"));
        items.add(new SimpleCodeValueItem("5", "农、林、牧、渔、水利业生产人员"));
        items.add(new SimpleCodeValueItem("6", "生产、运输设备操作人员及有关人员"));
        items.add(new SimpleCodeValueItem("x", "军人"));
        items.add(new SimpleCodeValueItem("y", "不便分类的其他从业人员"));
        return items;
    }

    public boolean isSocialInsuranceCardNo(String cardNo) {
        // Nine characters: an uppercase letter, seven digits, then an uppercase letter or a digit.
        // "A1234567B" and "A12345678" match; "a1234567B" does not.
        return Pattern.compile("^[A-Z][0-9]{7}[A-Z0-9]$").matcher(cardNo).matches();
    }

    public List<SimpleCodeValueItem> getYesNoOptions() {
        List<SimpleCodeValueItem> options = new ArrayList<>();
        options.add(new SimpleCodeValueItem("1", "有"));
        options.add(new SimpleCodeValueItem("2", "无"));
        return options;
    }
}
