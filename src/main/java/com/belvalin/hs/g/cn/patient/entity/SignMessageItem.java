/*
 * Serializable data holder with no logic. Every getter returns the stored field and every setter
 * replaces it without trimming, validation or null checks, so an unset field reads as null. Being
 * Serializable, an instance can travel whole in an Intent extra or Bundle.
 */
package com.belvalin.hs.g.cn.patient.entity;

import java.io.Serializable;

/**
 * 家庭医生签约申请
 */
public class SignMessageItem implements Serializable {
    /**
     * The identity fields are separate strings; nothing here ties personcard, cardKind and cardId
     * to one another or checks their format.
     */
    private String name;
    private String personcard;
    private String cardKind;
    private String cardId;
    private String mobilePhone;
    /**
     * The address is split into six strings, from addressProvince down to addressCommittee and
     * then addressOther; no level is checked against the one above it.
     */
    private String addressProvince;
    private String addressCity;
    private String addressCounty;
    private String addressTown;
    private String addressCommittee;
    private String addressOther;
    /**
     * signOrgid, signOrgidLv2 and signOrgidLv3 are set independently, so a caller that needs all
     * three levels must fill each one itself.
     */
    private String signOrgid;
    private String signOrgidLv2;
    private String signOrgidLv3;
    private String famId;

    public String getName() {
        return name;
    }

    /**
     * The reference is stored as given, so an empty string and null stay distinct for whatever
     * later reads the object.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getPersoncard() {
        return personcard;
    }

    public void setPersoncard(String personcard) {
        this.personcard = personcard;
    }

    public String getCardKind() {
        return cardKind;
    }

    public void setCardKind(String cardKind) {
        this.cardKind = cardKind;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getAddressProvince() {
        return addressProvince;
    }

    public void setAddressProvince(String addressProvince) {
        this.addressProvince = addressProvince;
    }

    public String getAddressCity() {
        return addressCity;
    }

    public void setAddressCity(String addressCity) {
        this.addressCity = addressCity;
    }

    public String getAddressCounty() {
        return addressCounty;
    }

    public void setAddressCounty(String addressCounty) {
        this.addressCounty = addressCounty;
    }

    public String getAddressTown() {
        return addressTown;
    }

    public void setAddressTown(String addressTown) {
        this.addressTown = addressTown;
    }

    public String getAddressCommittee() {
        return addressCommittee;
    }

    public void setAddressCommittee(String addressCommittee) {
        this.addressCommittee = addressCommittee;
    }

    public String getAddressOther() {
        return addressOther;
    }

    public void setAddressOther(String addressOther) {
        this.addressOther = addressOther;
    }

    public String getSignOrgid() {
        return signOrgid;
    }

    public void setSignOrgid(String signOrgid) {
        this.signOrgid = signOrgid;
    }

    public String getSignOrgidLv2() {
        return signOrgidLv2;
    }

    public void setSignOrgidLv2(String signOrgidLv2) {
        this.signOrgidLv2 = signOrgidLv2;
    }

    public String getSignOrgidLv3() {
        return signOrgidLv3;
    }

    public void setSignOrgidLv3(String signOrgidLv3) {
        this.signOrgidLv3 = signOrgidLv3;
    }

    public String getFamId() {
        return famId;
    }

    public void setFamId(String famId) {
        this.famId = famId;
    }
}
