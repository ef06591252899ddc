package com.belvalin.hs.g.cn.patient.entity.api;

import java.io.Serializable;

/**
 * 可挂号医院；isOpen 为 1 时可预约
 */
public class RegisterHospitalItem implements Serializable {
    private String hospitalId;
    private String hospitalName;
    private String hospitalAddress;
    private String hospitalPicture;
    private String hospitalType;
    private int isOpen;

    public String getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getHospitalAddress() {
        return hospitalAddress;
    }

    public void setHospitalAddress(String hospitalAddress) {
        this.hospitalAddress = hospitalAddress;
    }

    public String getHospitalPicture() {
        return hospitalPicture;
    }

    public void setHospitalPicture(String hospitalPicture) {
        this.hospitalPicture = hospitalPicture;
    }

    public String getHospitalType() {
        return hospitalType;
    }

    public void setHospitalType(String hospitalType) {
        this.hospitalType = hospitalType;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }
}
