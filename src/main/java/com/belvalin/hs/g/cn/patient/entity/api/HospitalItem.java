/*
 * Serializable holder for one hospital returned by the API. It has plain accessor pairs plus an
 * isOpened flag derived from the integer isOpen.
 */
package com.belvalin.hs.g.cn.patient.entity.api;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 医院；hospitalType "B1" 为社区卫生服务中心，coordinateX 经度、coordinateY 纬度（bd09ll），
 * distance 为与当前位置的距离（km）
 */
public class HospitalItem implements Serializable {
    private String hospitalId;
    private String hospitalName;
    private String hospitalAddress;
    private String hospitalPicture;
    private String hospitalType;
    /**
     * Coordinates are stored as strings, so any map or distance code must parse them and cope with
     * null or non-numeric text.
     */
    private String coordinateX;
    private String coordinateY;
    /**
     * Integer flag read by isOpened; only the exact value 1 means open.
     */
    private int isOpen;
    /**
     * Stays 0.0 when never set, which looks the same as a hospital at the current position.
     */
    private double distance;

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

    public String getCoordinateX() {
        return coordinateX;
    }

    public void setCoordinateX(String coordinateX) {
        this.coordinateX = coordinateX;
    }

    public String getCoordinateY() {
        return coordinateY;
    }

    public void setCoordinateY(String coordinateY) {
        this.coordinateY = coordinateY;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * 是否已开通预约
     */
    @JSONField(serialize = false)
    public boolean isOpened() {
        // Any value other than 1, including 0, 2 or an absent field left at 0, yields false.
        // serialize=false keeps fastjson from writing this getter out as an extra property beside
        // isOpen.
        return isOpen == 1;
    }
}
